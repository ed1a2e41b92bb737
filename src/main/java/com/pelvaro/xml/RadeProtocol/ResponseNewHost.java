package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestNewHost; ErrorId is absent on success.
 */
public class ResponseNewHost extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseNewHost() {
        super(new String[] {"ErrorId"});
    }
}
