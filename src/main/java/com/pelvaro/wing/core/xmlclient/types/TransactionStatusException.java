package com.pelvaro.wing.core.xmlclient.types;

/**
 * An XML service answered with an HTTP status other than 200.
 */
public class TransactionStatusException extends Exception {
    private String requestClass;

    /**
     * Constructor.
     */
    public TransactionStatusException(String message) {
        super(message);
    }

    /**
     * Sets the class of the request that failed.
     */
    public void setRequestClass(String requestClass) {
        this.requestClass = requestClass;
    }
}
