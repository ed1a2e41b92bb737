package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: keep a session alive.
 */
public class RequestKeepAlive extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestKeepAlive() {
        super(new String[] {"Routing", "SessionId", "ClientId"});
    }
}
