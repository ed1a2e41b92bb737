/*
 * Defines the licence-renewal request, with the same five fields as RequestAppStarted, in the same
 * order.
 */
package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: renew a licence.
 */
public class RequestRenewLicense extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestRenewLicense() {
        super(new String[] {"Routing", "SessionId", "ClientId", "ClientName", "AppInfo"});
    }
}
