/*
 * Receives the mapped status code and the store records keyed by each product's application id.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.support.v4.util.LongSparseArray;

import com.alvavex.svenbenny.billing.IssueRecord;

public interface ProductDetailsListener {

  public void onProductDetails(int result, LongSparseArray<IssueRecord> details);

}
