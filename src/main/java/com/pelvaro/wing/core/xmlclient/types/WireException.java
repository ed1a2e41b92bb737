package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.util.LocalizableString;

/**
 * An XML service could not be reached or gave no usable reply.
 */
public class WireException extends Exception {
    private String requestClass;

    /**
     * Constructor.
     */
    public WireException(String message) {
        super(message);
    }

    /**
     * Sets the class of the request that failed.
     */
    public void setRequestClass(String requestClass) {
        this.requestClass = requestClass;
    }

    /**
     * Logs one error line with the message, the service's address and the failure.
     */
    public void logException(String address, LocalizableString msg, StaticEnvironmentAdaptor env) {
        env.getDiagnosticLogger().log(MessageType.ERROR,
            msg + " " + address + ": " + getMessage() + " (" + requestClass + ")");
    }
}
