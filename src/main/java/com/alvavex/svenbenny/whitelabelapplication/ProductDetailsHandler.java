package com.alvavex.svenbenny.whitelabelapplication;

import android.support.v4.d.e;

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
    e<IssueRecord> storeEntries = new e<>();
    // A null details collection still reaches the listener, as an empty result.
    if (details != null) {
      for (IssueRecord d : details) {
        // Records whose identifier matches no known product are skipped.
        ProductInfo i = productsById.get(d.productIdentifier);

        if (i != null) {
          long key = i.id;
          int index = android.support.v4.d.b_2.a(storeEntries.c, storeEntries.e, key);

          // A non-negative search result means the key is already present, so a later record for
          // the same id replaces the earlier one.
          if (index >= 0) {
            storeEntries.d[index] = d;
            continue;
          }

          // Otherwise the complement is the insertion point. A slot there whose value is e.a is
          // reused without shifting.
          index = ~index;
          if (index < storeEntries.e && storeEntries.d[index] == e.a) {
            storeEntries.c[index] = key;
            storeEntries.d[index] = d;
            continue;
          }

          // The search is repeated after a(), so the insertion point used below comes from the
          // arrays as they are after that call.
          if (storeEntries.b && storeEntries.e >= storeEntries.c.length) {
            storeEntries.a();
            index = ~android.support.v4.d.b_2.a(storeEntries.c, storeEntries.e, key);
          }

          // Grow before shifting so the arrays have room for one more entry beyond the count e.
          if (storeEntries.e >= storeEntries.c.length) {
            int n = android.support.v4.d.b_2.b(storeEntries.e + 1);

            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(storeEntries.c, 0, nkeys, 0, storeEntries.c.length);
            System.arraycopy(storeEntries.d, 0, nvalues, 0, storeEntries.d.length);
            storeEntries.c = nkeys;
            storeEntries.d = nvalues;
          }

          // Shift the tail right by one to open the slot, keeping the existing key order.
          if (storeEntries.e - index != 0) {
            System.arraycopy(storeEntries.c, index, storeEntries.c, index + 1, storeEntries.e - index);
            System.arraycopy(storeEntries.d, index, storeEntries.d, index + 1, storeEntries.e - index);
          }

          storeEntries.c[index] = key;
          storeEntries.d[index] = d;
          storeEntries.e++;

        }
      }
    }

    // The status is mapped through the owner before delivery.
    listener.onProductDetails(
        BillingHelper.mapStatus(owner, result), storeEntries
    );
  }
}
