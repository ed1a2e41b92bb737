package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.DiagnosticLogger;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.util.serviceselector.ServicePool;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Chooses the XML services of a farm for one request.
 */
public class MPSServiceSelector {
    private final ServicePool pool;
    private final List order;
    private final HashSet triedServices = new HashSet();

    /**
     * Constructor; failures are logged by the caller, so the logger is not kept.
     */
    public MPSServiceSelector(ServicePool pool, DiagnosticLogger logger) {
        this.pool = pool;
        this.order = pool.nextOrder();
    }

    /**
     * Returns the next service neither tried in this request nor bypassed, or null.
     */
    public MPSService getService() {
        for (Iterator iter = order.iterator(); iter.hasNext(); ) {
            MPSService service = (MPSService)iter.next();
            if (!triedServices.contains(service) && !pool.isBypassed(service)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Marks the service tried and failed now.
     */
    public void markFailed(MPSService service) {
        triedServices.add(service);
        pool.markFailed(service);
    }

    /**
     * Forgets the services tried in this request.
     */
    public void clearTriedServices() {
        triedServices.clear();
    }
}
