package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to a request that did not parse.
 */
public class ResponseError extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseError() {
        super(new String[] {"ErrorId"});
    }
}
