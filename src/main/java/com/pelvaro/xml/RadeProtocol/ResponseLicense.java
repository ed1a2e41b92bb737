package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestLicense; ErrorId is absent on success.
 */
public class ResponseLicense extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseLicense() {
        super(new String[] {"ErrorId"});
    }
}
