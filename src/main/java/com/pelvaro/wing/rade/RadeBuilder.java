package com.pelvaro.wing.rade;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.ConfigurationException;

/**
 * Builds the RADE service.
 */
public abstract class RadeBuilder {

    /**
     * Creates the RADE service from the settings.
     */
    public abstract RadeService createService(Configuration config, StaticEnvironmentAdaptor env)
        throws ConfigurationException;
}
