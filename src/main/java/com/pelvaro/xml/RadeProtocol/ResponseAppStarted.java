package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestAppStarted; ErrorId is absent on success.
 */
public class ResponseAppStarted extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseAppStarted() {
        super(new String[] {"ErrorId"});
    }
}
