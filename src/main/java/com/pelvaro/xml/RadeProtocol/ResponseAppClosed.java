package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestAppClosed; ErrorId is absent on success.
 */
public class ResponseAppClosed extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseAppClosed() {
        super(new String[] {"ErrorId"});
    }
}
