package com.pelvaro.wing.util;

import java.util.ResourceBundle;

/**
 * Gives the resource bundle of a base name.
 */
public class ResourceBundleFactory {
    private final String baseName;

    /**
     * Constructor.
     */
    public ResourceBundleFactory(String baseName) {
        this.baseName = baseName;
    }

    /**
     * Returns the bundle for the default locale.
     */
    public ResourceBundle getBundle() {
        return ResourceBundle.getBundle(baseName);
    }
}
