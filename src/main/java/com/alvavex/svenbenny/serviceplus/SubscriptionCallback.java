/*
 * A callback that receives lists of subscription products or a failure.
 */
package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

/**
 * Receives subscription products from ServicePlusManager.loadSubscriptions: the cached ones first,
 * then the fetched ones.
 */
public interface SubscriptionCallback {

  void onSubscriptionsLoaded(List<ServicePlusSubscription> subscriptions);

  /**
   * The manager reaches this method through onSubscriptionsFailed, so implementers override this
   * one.
   */
  void onFailure();

  /**
   * The name the manager reports a failure under.
   */
  default void onSubscriptionsFailed() {
    onFailure();
  }
}
