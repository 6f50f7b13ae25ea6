/*
 * Jackson TypeReference subclass that keeps the generic type List<ServicePlusSubscription>, so
 * readValue builds ServicePlusSubscription elements rather than untyped maps.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.type.TypeReference;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

final class SubscriptionListTypeReference extends TypeReference<List<ServicePlusSubscription>> {
    final SubscriptionListResponseHandler outer;
    
    SubscriptionListTypeReference(SubscriptionListResponseHandler outer){
        super();
        this.outer = outer;
    }
}
