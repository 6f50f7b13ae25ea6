/*
 * Holds the arguments of one product details query so it can be run later. The three fields are
 * fixed at construction, and run passes them unchanged to the StoreManager it was given.
 */
package com.alvavex.svenbenny.store;

import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.billing.ProductDetailsCallback;
import com.alvavex.svenbenny.billing.StoreManager;

import java.util.Collection;

/**
 * A product details query waiting in StoreManager.requestQueue while another one runs.
 */
public class ProductDetailsCall {
  final StoreManager manager;
  final Collection<IssueRecord> records;
  final ProductDetailsCallback callback;

  public ProductDetailsCall(StoreManager manager, Collection<IssueRecord> records, ProductDetailsCallback callback) {
    this.manager = manager;
    this.records = records;
    this.callback = callback;
  }

  /**
   * Each call starts a new query, so running the same instance twice queries twice.
   */
  public void run() {
    manager.queryProductDetails(records, callback);
  }
}
