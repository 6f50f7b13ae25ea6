package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.io.IOException;
import java.util.List;

final class SubscriptionListResponseHandler extends com.f.a.a.d_2 {
    
    final ServicePlusManager manager;
    final SubscriptionCallback callback;

    SubscriptionListResponseHandler(final ServicePlusManager servicePlusManager, final SubscriptionCallback callback) {
        super();
        this.manager = servicePlusManager;
        this.callback = callback;
    }

    @Override
    public final void a(final String response) {
        try {
            // Saving happens before parsing, so a parse failure still leaves the raw response
            // saved.
            this.manager.saveSubscriptions(this.manager.objectMapper.readTree(response));
            final List<ServicePlusSubscription> subscriptions = this.manager.objectMapper.readValue(response, new SubscriptionListTypeReference(this));
            this.callback.onSubscriptionsLoaded(subscriptions);
        } catch (JsonParseException e) {
            // Parse failures end in onFailure, just like errors from the String and Throwable
            // overload.
            this.callback.onFailure();
        } catch (JsonMappingException e) {
            this.callback.onFailure();
        } catch (IOException e) {
            this.callback.onFailure();
        }
    }

    @Override
    public final void a(final Throwable throwable, final String response) {
        this.callback.onFailure();
    }
}
