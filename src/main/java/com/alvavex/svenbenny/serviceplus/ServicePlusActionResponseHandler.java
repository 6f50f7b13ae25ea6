package com.alvavex.svenbenny.serviceplus;

/**
 * The argument is fixed at construction and handed back on success. The response body is ignored.
 */
public final class ServicePlusActionResponseHandler extends com.f.a.a.d_2 {
    
    final ServicePlusManager manager;
    final ServicePlusAction action;
    final String argument;

    public ServicePlusActionResponseHandler(final ServicePlusManager servicePlusManager, final ServicePlusAction servicePlusAction, final String argument) {
        super();
        this.manager = servicePlusManager;
        this.action = servicePlusAction;
        this.argument = argument;
    }

    @Override
    public final void a(String response) {
        this.action.onSuccess(this.argument);
    }

    @Override
    public final void a(final Throwable throwable, final String message) {
        this.action.onFailure();
    }
}
