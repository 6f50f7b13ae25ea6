/*
 * Binds a ServicePlusCallbackHolder to a string argument fixed at construction. A successful
 * response calls its onSuccess with that argument, ignoring the body, and a failed one calls
 * onFailure with no details.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public final class ServicePlusCallbackResponseHandler extends TextHttpResponseHandler {
    
    final ServicePlusManager manager;
    final ServicePlusCallbackHolder callback;
    final String argument;

    public ServicePlusCallbackResponseHandler(final ServicePlusManager servicePlusManager, final ServicePlusCallbackHolder callback, final String argument) {
        super();
        this.manager = servicePlusManager;
        this.callback = callback;
        // Every success passes this same argument, whatever the response held.
        this.argument = argument;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, String response) {
        this.callback.onSuccess(this.argument);
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String message, final Throwable throwable) {
        this.callback.onFailure();
    }
}
