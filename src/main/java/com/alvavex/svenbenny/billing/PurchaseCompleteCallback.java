/*
 * Single-method callback a Store calls when a purchase ends.
 */
package com.alvavex.svenbenny.billing;

/**
 * Hears the end of a purchase, with the store's raw result code.
 */
public interface PurchaseCompleteCallback {

  void onPurchaseComplete(int result);
}
