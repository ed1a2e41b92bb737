/*
 * Binds one XML service to its configured host and port; the constructor rejects a null config, so
 * getConnectionConfig never returns null.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;

/**
 * MPSService at a configured address.
 */
public class MPSServiceImpl implements MPSService {
    private final MPSConnectionConfig connectionConfig;

    /**
     * Constructor.
     */
    public MPSServiceImpl(MPSConnectionConfig connectionConfig) {
        // Transactions call getConnectionConfig().getFormattedAddress() directly, so null is
        // refused here.
        if (connectionConfig == null) {
            throw new IllegalArgumentException("Connection config must be non-null");
        }
        this.connectionConfig = connectionConfig;
    }

    /**
     * Returns where the service listens.
     */
    public MPSConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }
}
