package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: a new client host.
 */
public class RequestNewHost extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestNewHost() {
        super(new String[] {"Routing", "ClientId", "ClientName"});
    }
}
