package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestAppStartFailed; ErrorId is absent on success.
 */
public class ResponseAppStartFailed extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseAppStartFailed() {
        super(new String[] {"ErrorId"});
    }
}
