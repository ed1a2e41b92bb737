/*
 * Loads the service's settings from the Config/Rade.conf resource of the environment into one
 * Properties object and hands out views of it. The farm and global views share that object and
 * read their keys at each call through the int and boolean helpers here, so a bad value surfaces
 * only when its getter runs.
 */
package com.pelvaro.wing.config;

import com.pelvaro.wing.StaticEnvironmentAdaptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The service's settings, loaded from the properties file Config/Rade.conf.
 */
public class Configuration {
    private final Properties settings;

    private Configuration(Properties settings) {
        this.settings = settings;
    }

    /**
     * Loads Config/Rade.conf of the environment.
     */
    public static Configuration load(StaticEnvironmentAdaptor env) throws IOException {
        // The name starts with a slash so that category plus name forms the path Config/Rade.conf.
        InputStream is = env.getResourceStream("Config", "/Rade.conf");
        if (is == null) {
            throw new FileNotFoundException("Config/Rade.conf");
        }
        Properties settings = new Properties();
        try {
            settings.load(is);
        } finally {
            // Closing in finally releases the stream even when the file does not parse.
            is.close();
        }
        return new Configuration(settings);
    }

    /**
     * Returns the MPSFarmConfig of each farm named by the Farms setting.
     */
    public List getMPSFarmConfigs() {
        ArrayList farms = new ArrayList();
        // A missing Farms key splits to one empty name, which the trim check skips; "A, ,B" yields
        // farms A and B.
        String[] names = settings.getProperty("Farms", "").split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().length() > 0) {
                farms.add(new MPSFarmConfig(settings, names[i].trim()));
            }
        }
        return farms;
    }

    /**
     * Returns the settings shared by all farms.
     */
    public GlobalConfiguration getGlobalConfig() {
        return new GlobalConfiguration(settings);
    }

    /**
     * The value or the default is trimmed before parsing, so " 30 " gives 30; a non-number throws
     * NumberFormatException.
     */
    static int getInt(Properties settings, String key, String defaultValue) {
        return Integer.parseInt(settings.getProperty(key, defaultValue).trim());
    }

    /**
     * Only "true", in any case, gives true; a missing key gives false.
     */
    static boolean getBoolean(Properties settings, String key) {
        return Boolean.valueOf(settings.getProperty(key, "").trim()).booleanValue();
    }
}
