/*
 * Request sent when an application closes; its tag order is the XML child order, and AppInfo nests
 * as a message.
 */
package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: an application closed.
 */
public class RequestAppClosed extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestAppClosed() {
        super(new String[] {"Routing", "SessionId", "ClientId", "ClientName", "AppInfo"});
    }
}
