package com.pelvaro.wing.config;

import com.pelvaro.wing.util.LocalizableString;

/**
 * A fault in the settings; its message is the localized text.
 */
public class ConfigurationException extends Exception {

    /**
     * Constructor.
     */
    public ConfigurationException(LocalizableString msg) {
        super(msg.toString());
    }
}
