package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * The user of a request.
 */
public class UserId extends XmlMessage {

    /**
     * Constructor.
     */
    public UserId() {
        super(new String[] {"UserName"});
    }
}
