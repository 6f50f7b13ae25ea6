/*
 * Carries a result code and a product. Both fields are public and are set by the constructor, so a
 * subscriber can change what later subscribers see.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Event telling the result of a purchase: 1 is success, 99 billing unavailable, the other codes
 * are BillingHelper's mapped store results.
 */
public class ProductPurchasedEvent {
    public int mResult;
    // Product the purchase began with
    public ProductInfo mProduct;

    public ProductPurchasedEvent(int result, ProductInfo product) {
        mResult = result;
        mProduct = product;
    }
}
