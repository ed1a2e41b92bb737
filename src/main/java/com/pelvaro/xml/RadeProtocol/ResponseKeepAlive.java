package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestKeepAlive; ErrorId is absent on success.
 */
public class ResponseKeepAlive extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseKeepAlive() {
        super(new String[] {"ErrorId"});
    }
}
