package com.alvavex.svenbenny.serviceplus;

/**
 * Reports a purchase result from the status code alone. The response body is ignored.
 */
final class PurchaseResponseHandler extends com.f.a.a.d_2 {

    final ServicePlusManager manager;
    final PurchaseListener listener;

    PurchaseResponseHandler( final ServicePlusManager servicePlusManager, final PurchaseListener listener) {
        super();
        this.manager = servicePlusManager;
        this.listener = listener;
    }

    @Override
    public final void a(final Throwable throwable, final String s) {
        this.listener.onError();
    }

    @Override
    public final void a(final int statusCode, final String response) {
        // Only 200 and 201 count as success. Any other code, such as 204 or 409, yields false.
        this.listener.onResult(statusCode == 200 || statusCode == 201);
    }
    
}
