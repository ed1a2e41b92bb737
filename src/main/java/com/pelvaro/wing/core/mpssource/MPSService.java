package com.pelvaro.wing.core.mpssource;

import com.pelvaro.wing.config.MPSConnectionConfig;

/**
 * One XML service of a farm.
 */
public interface MPSService {

    /**
     * Returns where the service listens.
     */
    MPSConnectionConfig getConnectionConfig();
}
