package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Receives the mapped status and the ProductInfo the purchase began with.
 */
public interface PurchaseListener {

  /**
   * Purchase completed. Listener owner should update as needed.
   */
  public void onPurchaseResult(int result, ProductInfo productInfo);

}
