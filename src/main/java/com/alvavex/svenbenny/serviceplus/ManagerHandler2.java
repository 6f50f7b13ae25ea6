package com.alvavex.svenbenny.serviceplus;

import com.f.a.a.j;

/**
 * Adds no overrides. Only the manager reference is added to the base class.
 */
final class ManagerHandler2 extends j {
    
    final ServicePlusManager manager;

    ManagerHandler2(final ServicePlusManager servicePlusManager) {
        super();
        this.manager = servicePlusManager;
    }
}
