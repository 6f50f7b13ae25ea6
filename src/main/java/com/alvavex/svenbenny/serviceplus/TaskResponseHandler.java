/*
 * Relays an HTTP request's outcome to a ServicePlusTask: onSuccess for a successful response and
 * onFailure for a failed one, with status code, headers and body left unexamined.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public final class TaskResponseHandler extends TextHttpResponseHandler {
    
    final ServicePlusManager manager;
    final ServicePlusTask task;

    public TaskResponseHandler(final ServicePlusManager servicePlusManager, final ServicePlusTask servicePlusTask) {
        super();
        this.manager = servicePlusManager;
        this.task = servicePlusTask;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        this.task.onSuccess();
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String message, final Throwable throwable) {
        this.task.onFailure();
    }
}
