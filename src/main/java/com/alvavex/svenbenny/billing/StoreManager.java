/*
 * Keeps the one store and its initialisation flags in static fields, set by onInitComplete and
 * cleared by release, and forwards calls straight to that store. Product details queries go
 * through the singleton INSTANCE. It records the running query in activeRequest; when the store
 * answers, it clears that field, hands the result on and runs the next ProductDetailsCall waiting
 * in requestQueue. The forwarding methods read store without a null check, so a store must be set
 * before they are called; isReady tells whether one is set, has reported, and said billing is
 * available.
 */
package com.alvavex.svenbenny.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;
import com.alvavex.svenbenny.store.ProductDetailsCall;
import com.alvavex.svenbenny.store.PurchasesCallback;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The app's store layer: one manager in front of the store in use, set in {@link #store} at start.
 * The store answers with its raw result codes; BillingHelper maps them for the app.
 */
public class StoreManager {
  public static final StoreManager INSTANCE = new StoreManager();
  public static final String TAG = StoreManager.class.getSimpleName();
  /**
   * The store in use, null until one is created.
   */
  public static Store store;
  /**
   * True until onInitComplete sets it from the store's response code.
   */
  public static boolean billingSupported = true;
  /**
   * Set once the store has reported its initialisation, whatever the result.
   */
  public static boolean initialized = false;
  public static String googleKey;
  /**
   * The product details query running now, null when idle. Queries asked for meanwhile wait in
   * requestQueue.
   */
  public static ProductDetailsCall activeRequest;
  public final Queue<ProductDetailsCall> requestQueue = new LinkedList<ProductDetailsCall>();

  private StoreManager() {
  }

  public static boolean isReady() {
    // All three must hold, e.g. a store that is set and initialised but answered 3 gives false.
    return store != null && initialized && billingSupported;
  }

  public static void log(String tag, String msg) {
    Log.d(tag, msg);
  }

  /**
   * Called by the store when it has connected; responseCode 0 means billing is available.
   */
  public final void onInitComplete(int responseCode) {
    initialized = true;
    // Any code but 0 marks billing unsupported, e.g. 3 (billing unavailable) or 6 (error).
    billingSupported = responseCode == 0;
    // Subscribers on the default EventBus get the raw code and decide for themselves.
    EventBus.getDefault().post(new BillingManagerInitCompleteEvent(responseCode));
  }

  public final void queryProductDetails(Collection<IssueRecord> records, final ProductDetailsCallback callback) {
    activeRequest = new ProductDetailsCall(this, records, callback);
    // activeRequest is set before the store is asked, so a store that answers at once still finds
    // it set and clears it.
    store.queryProductDetails(records, new ProductDetailsCallback() {
      @Override
      public void onProductDetailsResult(int result, Collection<IssueRecord> details) {
        // Cleared before the caller's callback runs, so the callback sees no query running.
        activeRequest = null;
        callback.onProductDetailsResult(result, details);
        // Queued calls run one at a time, each after the answer before it has been handed on; an
        // empty queue gives null and the chain stops.
        ProductDetailsCall next = requestQueue.poll();
        if (next != null) {
          next.run();
        }
      }
    });
  }

  public static void purchase(Activity activity, IssueRecord record, PurchaseCompleteCallback callback) {
    store.purchase(activity, record, callback);
  }

  public static void refreshPurchases(PurchasesCallback callback) {
    store.refreshPurchases(callback);
  }

  public static boolean isOwned(IssueRecord record) {
    return store.isOwned(record);
  }

  public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return store.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * With no store set, this only resets the flags; billingSupported keeps its last value.
   */
  public static void release() {
    if (store != null) {
      store.release();
    }
    store = null;
    initialized = false;
  }
}
