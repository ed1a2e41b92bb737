package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * Checks the values of a message.
 */
public interface XmlMessageValidator {

    /**
     * Returns whether the message is valid.
     */
    boolean isValid(XmlMessage msg);
}
