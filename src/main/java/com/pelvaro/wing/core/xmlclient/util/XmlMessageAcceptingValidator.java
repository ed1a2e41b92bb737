package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Validator that accepts every message.
 */
public class XmlMessageAcceptingValidator implements XmlMessageValidator {

    /**
     * Returns true.
     */
    public boolean isValid(XmlMessage msg) {
        return true;
    }
}
