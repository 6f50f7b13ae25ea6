package com.alvavex.svenbenny.serviceplus;

/**
 * The argument is fixed at construction and handed back on success. The response body is ignored.
 */
public final class ServicePlusCallbackResponseHandler extends com.f.a.a.d_2 {
    
    final ServicePlusManager manager;
    final ServicePlusCallbackHolder callback;
    final String argument;

    public ServicePlusCallbackResponseHandler(final ServicePlusManager servicePlusManager, final ServicePlusCallbackHolder callback, final String argument) {
        super();
        this.manager = servicePlusManager;
        this.callback = callback;
        this.argument = argument;
    }

    @Override
    public final void a(String response) {
        this.callback.onSuccess(this.argument);
    }

    @Override
    public final void a(final Throwable throwable, final String message) {
        this.callback.onFailure();
    }
}
