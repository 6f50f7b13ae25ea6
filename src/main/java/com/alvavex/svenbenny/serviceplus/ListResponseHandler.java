package com.alvavex.svenbenny.serviceplus;

/**
 * Keeps the base class behaviour by calling super first, then notifies the listener.
 */
public final class ListResponseHandler extends com.f.a.a.d_2 {
    
    final ServicePlusManager manager;
    final ListCallback listener;

    public ListResponseHandler(final ServicePlusManager servicePlusManager, final ListCallback listener) {
        super();
        this.manager = servicePlusManager;
        this.listener = listener;
    }

    @Override
    public final void a(final Throwable throwable, final String s) {
        super.a(throwable, s);
        this.listener.onFailure();
    }

    @Override
    public final void a(final int statusCode, final String s) {
        super.a(statusCode, s);
        this.listener.onSuccess();
    }
}
