package com.pelvaro.wing.util;

import java.text.MessageFormat;

/**
 * A message key of a bundle, with an optional argument for its {0}.
 */
public class LocalizableString {
    private final ResourceBundleFactory bundleFactory;
    private final String key;
    private final String arg;

    /**
     * Constructor.
     */
    public LocalizableString(ResourceBundleFactory bundleFactory, String key) {
        this(bundleFactory, key, null);
    }

    /**
     * Constructor with the argument for {0}.
     */
    public LocalizableString(ResourceBundleFactory bundleFactory, String key, String arg) {
        this.bundleFactory = bundleFactory;
        this.key = key;
        this.arg = arg;
    }

    /**
     * Returns the localized text.
     */
    public String toString() {
        return MessageFormat.format(bundleFactory.getBundle().getString(key), new Object[] {arg});
    }
}
