package com.pelvaro.wing.config;

/**
 * Host and port of one XML service of a farm.
 */
public class MPSConnectionConfig {
    private final String host;
    private final int port;

    /**
     * Constructor.
     */
    public MPSConnectionConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Returns host:port.
     */
    public String getFormattedAddress() {
        return host + ":" + port;
    }
}
