/*
 * Binds a ServicePlusAction to a string argument fixed at construction. A successful response
 * calls the action's onSuccess with that argument, ignoring the body, and a failed one calls
 * onFailure with no details.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public final class ServicePlusActionResponseHandler extends TextHttpResponseHandler {
    
    final ServicePlusManager manager;
    final ServicePlusAction action;
    final String argument;

    public ServicePlusActionResponseHandler(final ServicePlusManager servicePlusManager, final ServicePlusAction servicePlusAction, final String argument) {
        super();
        this.manager = servicePlusManager;
        this.action = servicePlusAction;
        // Every success passes this same argument, whatever the response held.
        this.argument = argument;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, String response) {
        this.action.onSuccess(this.argument);
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String message, final Throwable throwable) {
        this.action.onFailure();
    }
}
