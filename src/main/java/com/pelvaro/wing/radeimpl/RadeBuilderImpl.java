/*
 * Builds the RADE service from configuration. After null checks it requires at least one farm,
 * then asks RadeRequestValidatorFactory for the extra request validator, passing a one-element
 * array that receives a message key. A non-empty key becomes a localized ConfigurationException;
 * otherwise the validator and configuration are handed to RadeServiceImpl.
 */
package com.pelvaro.wing.radeimpl;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.ConfigurationException;
import com.pelvaro.wing.core.xmlclient.util.XmlMessageValidator;
import com.pelvaro.wing.rade.RadeBuilder;
import com.pelvaro.wing.rade.RadeService;
import com.pelvaro.wing.util.LocalizableString;

/**
 * Implementation of RadeBuilder.
 * <p>
 */
public class RadeBuilderImpl extends RadeBuilder {
    static final String STR_MSGKEY_NO_FARMS_CONFIGURED = "RadeBuilder.Config.Log.NoFarms";
    private static final String RESBUNDLE = "radeimpl_strings";

    /**
     * Creates the RADE service.
     *
     */
    public RadeService createService(Configuration config, StaticEnvironmentAdaptor env) throws ConfigurationException {
        if (config == null) {
            throw new IllegalArgumentException("Configuration must be non-null");
        }
        if (env == null) {
            throw new IllegalArgumentException("Environment Adaptor must be non-null");
        }

        if (config.getMPSFarmConfigs().size() < 1) {
            throw new ConfigurationException(new LocalizableString(env.getResourceBundleFactory(RESBUNDLE),
                    STR_MSGKEY_NO_FARMS_CONFIGURED));
        }

        String[] errorHolder = new String[1];
        XmlMessageValidator extraValidator = RadeRequestValidatorFactory.createValidator(config.getGlobalConfig(), env, errorHolder);
        // The factory writes the key on every path that returns, and leaves it empty only when it
        // built a validator, so a null validator never reaches RadeServiceImpl, whose constructor
        // rejects null.
        if (!"".equals(errorHolder[0])) {
            throw new ConfigurationException(new LocalizableString(env.getResourceBundleFactory(RESBUNDLE), errorHolder[0]));
        }

        return new RadeServiceImpl(env, config, extraValidator);
    }
}
