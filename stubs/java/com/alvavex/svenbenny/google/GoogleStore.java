/*
 * Stand-in for the Google Play billing connection of the app's store layer. No Play store is
 * reachable here, so it answers unpaid: initialisation reports code 0 through StoreManager, which
 * posts it on the bus; product details carry only the products a test has priced, with the price,
 * currency code and micros it set; a purchase answers raw code 3 (billing unavailable) unless a
 * test's own call has set that product paid, and then it posts a receipt to ServicePlus and
 * answers 0; isOwned is always false; a purchase refresh finds nothing and reports success. The
 * receipt is unsigned: it passes no check.
 */
package com.alvavex.svenbenny.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.billing.ProductDetailsCallback;
import com.alvavex.svenbenny.billing.PurchaseCompleteCallback;
import com.alvavex.svenbenny.billing.Store;
import com.alvavex.svenbenny.billing.StoreManager;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.store.PurchasesCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleStore implements Store {

    public static String key;
    private static final Map<String, IssueRecord> prices = new HashMap<String, IssueRecord>();
    private static final Set<String> paid = new HashSet<String>();

    public GoogleStore() {
    }

    /**
     * Only tests call this: the price the details answer gives this product, as text and as an
     * amount in micros of the currency with this code.
     */
    public static void setPrice(String productIdentifier, String price, String currencyCode, long priceMicros) {
        IssueRecord details = new IssueRecord(productIdentifier, 0);
        details.price = price;
        details.currencyCode = currencyCode;
        details.priceMicros = priceMicros;
        prices.put(productIdentifier, details);
    }

    /** Only tests call this: purchases of this product succeed from now on. */
    public static void setPaid(String productIdentifier) {
        paid.add(productIdentifier);
    }

    @Override
    public void initialize(Context context, Activity activity, StoreManager manager) {
        manager.onInitComplete(0);
    }

    @Override
    public void queryProductDetails(Collection<IssueRecord> records, ProductDetailsCallback callback) {
        List<IssueRecord> details = new ArrayList<IssueRecord>();
        for (IssueRecord record : records) {
            IssueRecord price = prices.get(record.productIdentifier);
            if (price != null) {
                record.price = price.price;
                record.currencyCode = price.currencyCode;
                record.priceMicros = price.priceMicros;
                details.add(record);
            }
        }
        callback.onProductDetailsResult(0, details);
    }

    @Override
    public void purchase(Activity activity, IssueRecord record, PurchaseCompleteCallback callback) {
        if (!paid.contains(record.productIdentifier)) {
            callback.onPurchaseComplete(3);
            return;
        }
        String receipt = "{\"orderId\":\"stand-in\",\"productId\":\"" + record.productIdentifier
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0}";
        // Synchronous, on the caller's thread
        ServicePlusManager.INSTANCE.postPurchase(record.type == 1 ? "subs" : "inapp", receipt, "");
        callback.onPurchaseComplete(0);
    }

    @Override
    public void refreshPurchases(PurchasesCallback callback) {
        callback.onComplete(true);
    }

    @Override
    public boolean isOwned(IssueRecord record) {
        return false;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void release() {
    }
}
