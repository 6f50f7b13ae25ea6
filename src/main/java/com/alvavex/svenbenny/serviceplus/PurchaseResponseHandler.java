/*
 * Reports a purchase request's outcome to its PurchaseListener: an HTTP failure calls onError, and
 * a successful response calls onResult with whether the status was 200 or 201.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class PurchaseResponseHandler extends TextHttpResponseHandler {

    final ServicePlusManager manager;
    final PurchaseListener listener;

    PurchaseResponseHandler( final ServicePlusManager servicePlusManager, final PurchaseListener listener) {
        super();
        this.manager = servicePlusManager;
        this.listener = listener;
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String s, final Throwable throwable) {
        this.listener.onError();
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        // Any other success code, such as 204, gives onResult(false) rather than onError.
        this.listener.onResult(statusCode == 200 || statusCode == 201);
    }
    
}
