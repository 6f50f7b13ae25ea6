package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.store.ProductDetailsCall;
import com.alvavex.svenbenny.store.PurchasesCallback;
import com.alvavex.svenbenny.billing.StoreManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import woodland.exploremore.R;

/**
 * Helper singleton to simplify StoreManager's usage in white label application
 */
public class BillingHelper {
    /**
     * Assigned only by the constructor, so it stays null until getInstance is first called.
     */
    static StoreManager billingManager;
    /**
     * The name other classes read the store manager under.
     */
    static StoreManager storeManager;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile BillingHelper instance;
    static final String TAG = BillingHelper.class.getSimpleName();

    private BillingHelper() {
        // singleton
        billingManager = StoreManager.INSTANCE;
        storeManager = billingManager;
    }

    /**
     * Returns the singleton instance of {@link BillingHelper}. If the instance is
     * not created yet, it will initialize itself.
     *
     * @return the instance
     */
    public static BillingHelper getInstance() {
        if (instance == null) {
            synchronized (BillingHelper.class) {
                if (instance == null) {
                    instance = new BillingHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Check if the store side of purchasing is available.
     *
     * @return {@code true} if purchases are currently available
     */
    public final boolean isBillingAvailable() {
        // Requires both an init event with response code 0 and a ready StoreManager.
        return billingInitialized && StoreManager.isReady();
    }

    static int storeType = 0;
    Activity activity;
    boolean billingInitialized = false;
    
    /**
     * Returns the type of store in use
     * @return {@code 1} for Amazon, {@code 2} for Google
     */
    public static int getStoreType(){
        return storeType;
    }
    
    /**
     * Returns the type of store in use as string
     * @return {@code "amazon"}, {@code "google"} or an empty string
     */
    public static String getStoreKey(){
        // Any value other than 1 or 2, including the initial 0, returns the empty string.
        switch (storeType){
            case 1:
                return "amazon";
            case 2:
                return "google";
        }
        return "";
    }

    public void onEvent(BillingManagerInitCompleteEvent event) {
        // Each init event overwrites the flag, so a later non-zero code turns billing off again.
        billingInitialized = event.mResponscode == 0;
    }

    public final void queryProductDetails(Collection<ProductInfo> products,
                                          ProductDetailsListener listener) {
        if (!isBillingAvailable()) {
            // With billing unavailable the listener is called at once with 99 and null.
            listener.onProductDetails(99, null);
        } else {
            final List<IssueRecord> issues = new ArrayList<IssueRecord>();
            for (ProductInfo p : products) {
            	String productIdentifier = p.sku;

                // Products with an empty sku are left out, so issues can be shorter than products;
                // the handler receives both.
                if (!TextUtils.isEmpty(productIdentifier)) {
                    issues.add(new IssueRecord(productIdentifier, p.number));
                }
            }
            billingManager.queryProductDetails(issues, new ProductDetailsHandler(
					this, listener, products, issues));
        }
    }

    /**
     * Maps a store response code to the result code reported by this helper.
     */
    int translateResponseCode(int responseCode) {
        // Store code 4 is reported as 2 and 1001 as 6; codes without a case, such as 1 or 2,
        // become -1.
        int result;
        switch (responseCode) {
            case 0:
                result = 1;
                break;
            case 3:
                result = 5;
                break;
            case 4:
                result = 2;
                break;
            case 5:
                result = 3;
                break;
            case 6:
                result = 4;
                break;
            case 1001:
                result = 6;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    static int mapStatus(BillingHelper owner, int responseCode) {
        return owner.translateResponseCode(responseCode);
    }

    /**
     * Requests the product details of the handler's issues, queueing the call while
     * another request is running.
     */
    void requestProductDetails(ProductDetailsHandler handler) {
        StoreManager manager = billingManager;
        Collection<IssueRecord> issues = handler.details;
        // Before StoreManager is initialized the call is dropped and the handler is never called.
        if (StoreManager.initialized) {
            if (StoreManager.activeRequest == null) {
                manager.queryProductDetails(issues, handler);
            } else {
                StoreManager.log(StoreManager.TAG, "Adding product details call to queue");
                manager.requestQueue.add(new ProductDetailsCall(manager, issues, handler));
            }
        }
    }

    static void retryProductDetails(BillingHelper owner, ProductDetailsHandler handler) {
        owner.requestProductDetails(handler);
    }

    public final void refreshPurchases() {
        if (isBillingAvailable()) {
            StoreManager.refreshPurchases(new PurchasesCallback() {
				
				@Override
				public void onComplete(boolean success) {
					if (success) {
                        // Only a successful refresh with a loaded library marks it out of date and
                        // fetches it again; the flag is cleared before the fetch starts.
                        final Library lib = ServicePlusManager.INSTANCE.library;
                        if (lib != null) {
                            lib.setUpToDate(false);
                            ServicePlusManager.INSTANCE.fetchLibrary();
                        }
                    }
				}
			});
        }
    }

    public static String detectStore(Context context) {
        Resources res = context.getResources();
        // Resource flags win over the device check, with Amazon before Google; these names differ
        // from getStoreKey's, e.g. "GooglePlay" versus "google".
        if (res.getBoolean(R.bool.store_amazon)) {
            return "Amazon";
        } else if (res.getBoolean(R.bool.store_google)) {
            return "GooglePlay";
        } else {
            if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
                return "Amazon";
            }
        }
        return "Android";
    }

    /**
     * The store name sent in the user agent: "Amazon", "GooglePlay" or "Android".
     */
    public static String getStoreName(Context context) {
        return detectStore(context);
    }
}
