package com.pelvaro.wing.core.xmlclient;

import com.pelvaro.wing.StaticEnvironmentAdaptor;

/**
 * Network settings of the transactions with the XML services. The JDK's HTTP client has no use
 * for the request limit count and the number of pooled sockets; they are kept as given.
 */
public class IOConfig {
    private final int networkTimeoutMillis;
    private final int requestLimitCount;
    private final boolean socketPooling;
    private final int numberOfPooledSockets;
    private final StaticEnvironmentAdaptor env;

    /**
     * Constructor.
     */
    public IOConfig(int networkTimeoutMillis, int requestLimitCount, boolean socketPooling,
                    int numberOfPooledSockets, StaticEnvironmentAdaptor env) {
        this.networkTimeoutMillis = networkTimeoutMillis;
        this.requestLimitCount = requestLimitCount;
        this.socketPooling = socketPooling;
        this.numberOfPooledSockets = numberOfPooledSockets;
        this.env = env;
    }

    /**
     * Returns the connect and read time-out.
     */
    public int getNetworkTimeoutMillis() {
        return networkTimeoutMillis;
    }

    /**
     * Returns whether connections are kept alive.
     */
    public boolean getSocketPooling() {
        return socketPooling;
    }
}
