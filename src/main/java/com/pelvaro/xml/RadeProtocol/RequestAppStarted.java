/*
 * Defines the request that reports an application has started, carrying five fields.
 */
package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: an application started.
 */
public class RequestAppStarted extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestAppStarted() {
        // getXmlTag returns these tags in exactly this order.
        super(new String[] {"Routing", "SessionId", "ClientId", "ClientName", "AppInfo"});
    }
}
