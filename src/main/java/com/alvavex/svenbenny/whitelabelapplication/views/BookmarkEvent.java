/*
 * Carries one bookmark request: mType holds TYPE_ADD or TYPE_DELETE, and mProductId names the
 * product. The constructor stores both without checking them.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Event asking to add or remove the issue bookmark of a product, keyed by its product id.
 */
public class BookmarkEvent {
    public static final int TYPE_ADD = 1;
    public static final int TYPE_DELETE = 2;

    public int mType;
    public String mProductId;

    public BookmarkEvent(int type, String productId) {
        mType = type;
        mProductId = productId;
    }
}
