package com.pelvaro.wing.config;

import java.util.Properties;

/**
 * Settings shared by all farms.
 */
public class GlobalConfiguration {
    private final Properties settings;

    GlobalConfiguration(Properties settings) {
        this.settings = settings;
    }

    /**
     * Returns whether requests are also checked against the rules file.
     */
    public boolean getAdvancedRadeRequestValidation() {
        return Configuration.getBoolean(settings, "AdvancedRadeRequestValidation");
    }

    /**
     * Returns the connect and read time-out of an XML service.
     */
    public int getNetworkTimeoutMillis() {
        return Configuration.getInt(settings, "NetworkTimeoutMillis", "10000");
    }

    /**
     * Returns the request limit count.
     */
    public int getRequestLimitCount() {
        return Configuration.getInt(settings, "RequestLimitCount", "0");
    }

    /**
     * Returns whether connections to the XML services are kept alive.
     */
    public boolean getSocketPooling() {
        return Configuration.getBoolean(settings, "SocketPooling");
    }

    /**
     * Returns the number of pooled sockets.
     */
    public int getNumberOfPooledSockets() {
        return Configuration.getInt(settings, "NumberOfPooledSockets", "0");
    }
}
