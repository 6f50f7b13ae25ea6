/*
 * Carries the store's raw initialisation result code from StoreManager.onInitComplete to EventBus
 * subscribers.
 */
package com.alvavex.svenbenny.billing.events;

/**
 * Posted when the store has finished connecting. mResponscode 0 means billing is available.
 */
public class BillingManagerInitCompleteEvent {
  public int mResponscode;

  public BillingManagerInitCompleteEvent(int responseCode) {
    mResponscode = responseCode;
  }
}
