/*
 * Defines the licence request, which carries a Ticket and a UserId instead of a SessionId.
 */
package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: a licence.
 */
public class RequestLicense extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestLicense() {
        // getXmlTag returns these six tags in this order.
        super(new String[] {"Routing", "Ticket", "ClientId", "ClientName", "AppInfo", "UserId"});
    }
}
