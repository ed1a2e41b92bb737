package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: an application failed to start.
 */
public class RequestAppStartFailed extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestAppStartFailed() {
        super(new String[] {"Routing", "SessionId", "ClientId", "ClientName", "Reason", "AppInfo"});
    }
}
