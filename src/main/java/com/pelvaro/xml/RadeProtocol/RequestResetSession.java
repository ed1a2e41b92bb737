/*
 * Defines the session-reset request: the renewal fields followed by LicenseType and UserId.
 */
package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: reset a session.
 */
public class RequestResetSession extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestResetSession() {
        // getXmlTag returns these seven tags in this order.
        super(new String[] {"Routing", "SessionId", "ClientId", "ClientName", "AppInfo", "LicenseType", "UserId"});
    }
}
