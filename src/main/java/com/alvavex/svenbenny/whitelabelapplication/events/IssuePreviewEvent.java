/*
 * Two public fields set by the poster. A new instance has mProduct null and mOnlyThisProduct
 * false.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Event requesting the preview pages, opened at mProduct. With mOnlyThisProduct only that product
 * is shown, otherwise every product of the library.
 */
public class IssuePreviewEvent {
    public ProductInfo mProduct;
    public boolean mOnlyThisProduct;
}
