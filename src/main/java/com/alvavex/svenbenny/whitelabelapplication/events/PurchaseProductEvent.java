/*
 * Carries the one product to buy. The constructor stores the reference as given, including null.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Event requesting the purchase of a product from the store
 */
public class PurchaseProductEvent {
    // Product to buy
    public ProductInfo mProduct;

    public PurchaseProductEvent(ProductInfo product) {
        mProduct = product;
    }
}
