/*
 * A listener for the outcome of sending a purchase receipt to the server.
 */
package com.alvavex.svenbenny.serviceplus;

/**
 * Hears whether a purchase receipt was accepted by the server.
 */
public interface PurchaseListener {

  void onPurchaseComplete(boolean success);

  void onPurchaseFailed();

  /**
   * The names PurchaseResponseHandler reports under.
   */
  default void onResult(boolean success) {
    // Both default methods only forward, so an implementer only needs to write the two methods
    // above.
    onPurchaseComplete(success);
  }

  default void onError() {
    onPurchaseFailed();
  }
}
