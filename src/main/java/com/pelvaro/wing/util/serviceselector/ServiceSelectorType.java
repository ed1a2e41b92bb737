package com.pelvaro.wing.util.serviceselector;

/**
 * How the services of a pool are chosen.
 */
public enum ServiceSelectorType {
    LOAD_BALANCER,
    FAILOVER
}
