/*
 * Each store implementation fills this interface. StoreManager holds one and passes its calls
 * straight through. Results come back through the callbacks, except for initialize, which answers
 * through StoreManager.onInitComplete.
 */
package com.alvavex.svenbenny.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvavex.svenbenny.store.PurchasesCallback;

import java.util.Collection;

/**
 * A store service (Google or Amazon) behind StoreManager. It answers through the callbacks with
 * its raw result codes (0 ok, 3 billing unavailable, 4 item unavailable, 5 developer error,
 * 6 error, 1001 app-specific, 1 user cancelled, 7 already owned).
 */
public interface Store {

  /**
   * Connects, then reports the result through manager.onInitComplete.
   */
  void initialize(Context context, Activity activity, StoreManager manager);

  void queryProductDetails(Collection<IssueRecord> records, ProductDetailsCallback callback);

  void purchase(Activity activity, IssueRecord record, PurchaseCompleteCallback callback);

  void refreshPurchases(PurchasesCallback callback);

  boolean isOwned(IssueRecord record);

  /**
   * Results of activities the app gets back go here, and the boolean is returned to StoreManager's
   * caller as it is.
   */
  boolean handleActivityResult(int requestCode, int resultCode, Intent data);

  void release();
}
