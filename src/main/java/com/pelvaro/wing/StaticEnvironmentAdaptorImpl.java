package com.pelvaro.wing;

import com.pelvaro.wing.util.ResourceBundleFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Environment whose resources are the files &lt;folder&gt;/&lt;category&gt;&lt;name&gt; and whose
 * string bundles come from the class path.
 */
public class StaticEnvironmentAdaptorImpl implements StaticEnvironmentAdaptor {
    private final String folder;
    private final DiagnosticLogger logger = new DiagnosticLogger();

    /**
     * Constructor.
     */
    public StaticEnvironmentAdaptorImpl(String folder) {
        this.folder = folder;
    }

    /**
     * Returns the factory of the named string bundle.
     */
    public ResourceBundleFactory getResourceBundleFactory(String bundleName) {
        return new ResourceBundleFactory(bundleName);
    }

    /**
     * Opens the file of the resource, or returns null when there is none.
     */
    public InputStream getResourceStream(String category, String name) {
        try {
            return new FileInputStream(new File(folder, category + name));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the diagnostic logger.
     */
    public DiagnosticLogger getDiagnosticLogger() {
        return logger;
    }
}
