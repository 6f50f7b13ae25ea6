/*
 * A SyncHttpClient, which runs each request on the calling thread, that also carries the manager
 * it was built for.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.SyncHttpClient;

/**
 * Adds no overrides. Only the manager reference is added to the base class.
 */
final class ManagerSyncHttpClient extends SyncHttpClient {
    
    /**
     * Set once in the constructor and not changed afterwards.
     */
    final ServicePlusManager manager;

    ManagerSyncHttpClient(final ServicePlusManager servicePlusManager) {
        super();
        this.manager = servicePlusManager;
    }
}
