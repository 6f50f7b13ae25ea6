package com.alvavex.svenbenny.whitelabelapplication;

import android.support.v4.util.LongSparseArray;

import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.billing.ProductDetailsCallback;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the callback for fetching product details from the store. It matches up the store's IssueRecord
 * with the application's ProductInfo and converts the status codes. When it has a complete dataset
 * pass it back to the ProductDetailsListener
 */
final class ProductDetailsHandler implements ProductDetailsCallback {

  final BillingHelper owner;
  ProductDetailsListener listener;
  Map<String, ProductInfo> productsById;
  Collection<IssueRecord> details;

  public ProductDetailsHandler(BillingHelper owner, ProductDetailsListener listener, Collection<ProductInfo> products, Collection<IssueRecord> details) {
    this.owner = owner;
    this.listener = listener;
    // Indexed by store identifier so each incoming record finds its ProductInfo in one lookup. If
    // two products share an identifier, the later one wins.
    this.productsById = new HashMap<String, ProductInfo>();
    for (ProductInfo i : products) {
      productsById.put(i.productIdentifier, i);
    }
    this.details = details;
  }

  @Override
  public final void onProductDetailsResult(int result, Collection<IssueRecord> details) {
    // Without a listener the result is dropped, including status 2, so no retry is requested.
    if (listener == null) {
      Logger.e(BillingHelper.TAG, "ProductDetails is complete but has no listener.");
      return;
    }
    // Status 2: ask the helper to run the request again
    if (result == 2) {
      BillingHelper.retryProductDetails(owner, this);
      return;
    }

    // Results are keyed by the matched ProductInfo id, not by the store identifier.
    LongSparseArray<IssueRecord> storeEntries = new LongSparseArray<>();
    // A null details collection still reaches the listener, as an empty result.
    if (details != null) {
      for (IssueRecord d : details) {
        // Records whose identifier matches no known product are skipped.
        ProductInfo i = productsById.get(d.productIdentifier);

        if (i != null) {
          long key = i.id;
          // A later record for the same id replaces the earlier one.
          storeEntries.put(key, d);

        }
      }
    }

    // The status is mapped through the owner before delivery.
    listener.onProductDetails(
        BillingHelper.mapStatus(owner, result), storeEntries
    );
  }
}
