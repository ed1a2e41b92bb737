package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestResetSession; ErrorId is absent on success.
 */
public class ResponseResetSession extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseResetSession() {
        super(new String[] {"ErrorId"});
    }
}
