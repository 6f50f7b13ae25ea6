/*
 * Callback through which a Store and StoreManager hand back product details with the result code.
 */
package com.alvavex.svenbenny.billing;

import java.util.Collection;

/**
 * Hears the store's answer to a product details query, with the store's raw result code.
 */
public interface ProductDetailsCallback {

  void onProductDetailsResult(int result, Collection<IssueRecord> details);
}
