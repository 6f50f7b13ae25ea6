package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.SyncHttpClient;

/**
 * Adds no overrides. Only the manager reference is added to the base class.
 */
final class ManagerHandler extends SyncHttpClient {
    
    final ServicePlusManager manager;

    ManagerHandler(final ServicePlusManager servicePlusManager) {
        super();
        this.manager = servicePlusManager;
    }
}
