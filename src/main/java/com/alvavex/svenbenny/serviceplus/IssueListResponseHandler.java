/*
 * Handles the issue-list response. The body is saved through saveIssues as a JSON tree and mapped
 * to a list of ServicePlusIssue via IssueListTypeReference. Each issue is marked up to date, and
 * also entitled when the manager's library lists its id among its entitlements; the list then goes
 * to the callback. Parse and mapping errors and HTTP failures all end in callback.onFailure.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.IOException;
import java.util.List;

final class IssueListResponseHandler extends TextHttpResponseHandler {

    final ServicePlusManager manager;
    final IssueCallback callback;

    IssueListResponseHandler(final ServicePlusManager servicePlusManager, final IssueCallback callback) {
        super();
        this.manager = servicePlusManager;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        try {
            this.manager.saveIssues(this.manager.objectMapper.readTree(response));
            final List<ServicePlusIssue> issues = this.manager.objectMapper.readValue(response, new IssueListTypeReference(this));
            
            for (ServicePlusIssue issue : issues) {
                issue.setUpToDate(true);
                // Entitlement is only switched on here; with no library or no entitlement set,
                // issues keep their mapped value.
                if (this.manager.library != null && this.manager.library.getEntitlements() != null && this.manager.library.getEntitlements().contains(issue.getId()))
                    issue.setEntitled(true);
            }
            this.callback.onIssuesLoaded(issues);
        } catch (JsonParseException e) {
            this.callback.onFailure();
        } catch (JsonMappingException e) {
            this.callback.onFailure();
        } catch (IOException e) {
            this.callback.onFailure();
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String response, final Throwable throwable) {
        this.callback.onFailure();
    }
}
