package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Response to RequestPreLaunchError; ErrorId is absent on success.
 */
public class ResponsePreLaunchError extends XmlMessage {

    /**
     * Constructor.
     */
    public ResponsePreLaunchError() {
        super(new String[] {"ErrorId"});
    }
}
