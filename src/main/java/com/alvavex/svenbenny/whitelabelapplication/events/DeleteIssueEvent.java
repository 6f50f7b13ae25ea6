package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Event requesting deletion of an issue
 */
public class DeleteIssueEvent {
    // Product associated with issue
    public ProductInfo mProduct;

    /**
     * The reference is stored as given; null is not rejected here.
     */
    public DeleteIssueEvent(ProductInfo product) {
        mProduct = product;
    }
}
