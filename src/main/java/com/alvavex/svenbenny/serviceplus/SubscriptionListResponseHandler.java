/*
 * Handles the subscription-list response. The body is saved as a JSON tree through
 * saveSubscriptions, mapped to a list of ServicePlusSubscription via
 * SubscriptionListTypeReference, and handed to callback.onSubscriptionsLoaded. Parse and mapping
 * errors and HTTP failures all end in callback.onFailure.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.IOException;
import java.util.List;

final class SubscriptionListResponseHandler extends TextHttpResponseHandler {
    
    final ServicePlusManager manager;
    final SubscriptionCallback callback;

    SubscriptionListResponseHandler(final ServicePlusManager servicePlusManager, final SubscriptionCallback callback) {
        super();
        this.manager = servicePlusManager;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        try {
            // Saving comes first, so a body that is valid JSON but cannot be mapped is still saved
            // while the callback gets onFailure.
            this.manager.saveSubscriptions(this.manager.objectMapper.readTree(response));
            final List<ServicePlusSubscription> subscriptions = this.manager.objectMapper.readValue(response, new SubscriptionListTypeReference(this));
            this.callback.onSubscriptionsLoaded(subscriptions);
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
