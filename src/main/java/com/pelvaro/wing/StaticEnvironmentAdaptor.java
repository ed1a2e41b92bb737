package com.pelvaro.wing;

import com.pelvaro.wing.util.ResourceBundleFactory;

import java.io.InputStream;

/**
 * The environment the service runs in: its resources, string bundles and diagnostic log.
 */
public interface StaticEnvironmentAdaptor {

    /**
     * Returns the factory of the named string bundle.
     */
    ResourceBundleFactory getResourceBundleFactory(String bundleName);

    /**
     * Opens the named resource of a category, or returns null when it is absent.
     */
    InputStream getResourceStream(String category, String name);

    /**
     * Returns the diagnostic logger.
     */
    DiagnosticLogger getDiagnosticLogger();
}
