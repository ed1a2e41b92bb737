package com.pelvaro.wing.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings of one farm: &lt;name&gt;.Servers, .LoadBalance and .BypassSeconds.
 */
public class MPSFarmConfig {
    private final Properties settings;
    private final String name;

    MPSFarmConfig(Properties settings, String name) {
        this.settings = settings;
        this.name = name;
    }

    /**
     * Returns the farm's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the MPSConnectionConfig of each host:port of the Servers line, or null without one.
     */
    public List getConnections() {
        String servers = settings.getProperty(name + ".Servers");
        if (servers == null) {
            return null;
        }
        ArrayList connections = new ArrayList();
        String[] addresses = servers.split(",");
        for (int i = 0; i < addresses.length; i++) {
            String address = addresses[i].trim();
            if (address.length() > 0) {
                int colon = address.lastIndexOf(':');
                connections.add(new MPSConnectionConfig(address.substring(0, colon),
                                                        Integer.parseInt(address.substring(colon + 1))));
            }
        }
        return connections;
    }

    /**
     * Returns whether requests are balanced over the servers rather than failed over.
     */
    public boolean getUseLoadBalancing() {
        return Configuration.getBoolean(settings, name + ".LoadBalance");
    }

    /**
     * Returns for how many seconds a failed server is bypassed.
     */
    public int getFailedServerBypassDuration() {
        return Configuration.getInt(settings, name + ".BypassSeconds", "0");
    }
}
