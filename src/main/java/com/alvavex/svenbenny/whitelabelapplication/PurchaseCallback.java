package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.PurchaseCompleteCallback;
import com.alvavex.svenbenny.mibkit.utils.Logger;

/**
 * Handles the callback for a purchase from the store. It maps the store's status codes
 * to the application's and then returns back the appropriate status and Application ProductInfo to the
 * PurchaseListener
 */
final class PurchaseCallback implements PurchaseCompleteCallback {

  final BillingHelper owner;
  ProductInfo product;
  PurchaseListener listener;

  public PurchaseCallback(BillingHelper owner, ProductInfo product, PurchaseListener listener) {
    this.owner = owner;
    this.product = product;
    this.listener = listener;
  }

  @Override
  public final void onPurchaseComplete(int result) {
    // Without a listener the result is only logged, with the product for context.
    if (listener == null) {
      Logger.e(BillingHelper.TAG, "Purchase is complete but has no listener. product: " + product);
      return;
    }

    // The status is mapped through the owner, and the product is the one given at construction.
    listener.onPurchaseResult(BillingHelper.mapStatus(owner, result), product);
  }

}
