package com.pelvaro.wing.util.serviceselector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The services of one farm, shared by all its requests: when each last failed, and the turn of
 * load balancing. Thread-safe.
 */
public class ServicePool {
    private final ServiceSelectorType type;
    private final List services;
    private final long bypassMillis;
    private final HashMap failedAt = new HashMap();
    private int turn = 0;

    /**
     * Constructor; a failed service is bypassed for bypassSeconds.
     */
    public ServicePool(ServiceSelectorType type, List services, int bypassSeconds) {
        if (type == null || services == null || services.isEmpty() || bypassSeconds < 0) {
            throw new IllegalArgumentException("A service pool needs a type, services and a bypass time");
        }
        this.type = type;
        this.services = new ArrayList(services);
        this.bypassMillis = bypassSeconds * 1000L;
    }

    /**
     * Returns the services in the order a request tries them: the list from the start for
     * failover, starting one further along at each call for load balancing.
     */
    public synchronized List nextOrder() {
        int start = turn;
        if (type == ServiceSelectorType.LOAD_BALANCER) {
            turn = (turn + 1) % services.size();
        }
        ArrayList order = new ArrayList(services.subList(start, services.size()));
        order.addAll(services.subList(0, start));
        return order;
    }

    /**
     * Returns whether the service failed within the bypass time.
     */
    public synchronized boolean isBypassed(Object service) {
        Long failed = (Long)failedAt.get(service);
        return failed != null && System.currentTimeMillis() - failed.longValue() < bypassMillis;
    }

    /**
     * Records that the service failed now.
     */
    public synchronized void markFailed(Object service) {
        failedAt.put(service, new Long(System.currentTimeMillis()));
    }
}
