package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestRenewLicense; ErrorId is absent on success.
 */
public class ResponseRenewLicense extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponseRenewLicense() {
        super(new String[] {"ErrorId"});
    }
}
