/*
 * Application entry point that prepares the app-wide singletons once per process, in a fixed
 * order. It first marks the shared AppSession ready, then picks a billing store from resource
 * flags, registers the billing helper on the default EventBus and creates and initializes the
 * store. Last, it starts the service manager, passing the store name it gets from BillingHelper.
 * onTerminate undoes the billing setup, and setCurrentActivity keeps the billing helper pointed at
 * the foreground activity.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.alvavex.svenbenny.amazon.AmazonStore;
import com.alvavex.svenbenny.billing.StoreManager;
import com.alvavex.svenbenny.google.GoogleStore;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

import de.greenrobot.event.EventBus;
import woodland.exploremore.R;

/**
 * WhiteLabel application class
 */
public class WhiteLabelApplication extends Application {

    public Activity currentActivity = null;

    /**
     * Updates both references together, so billing flows that need an activity use the one most
     * recently set.
     */
    public final void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        BillingHelper.getInstance().activity = currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The session keeps the application context, not an activity, so it stays valid for the
        // whole process.
        if (!AppSession.getInstance().ready) {
            AppSession session = AppSession.getInstance();
            session.currentActivity = getApplicationContext();
            session.ready = true;
        }

        if (!BillingHelper.getInstance().isBillingAvailable()) {
            // 1: Amazon, 2: Google, 0: no store
            int storeType;
            // Amazon wins when both store flags are true. When neither is set, billing is marked
            // unsupported and no store is created.
            if (getResources().getBoolean(R.bool.store_amazon)) {
                storeType = 1;
            } else if (getResources().getBoolean(R.bool.store_google)) {
                storeType = 2;
            } else {
                storeType = 0;
            }
            BillingHelper billingHelper = BillingHelper.getInstance();
            Context context = getApplicationContext();
            // The check prevents a second registration if this code runs again while the helper is
            // still registered.
            if (!EventBus.getDefault().isRegistered(billingHelper)) {
                EventBus.getDefault().register(billingHelper);
            }
            BillingHelper.storeType = storeType;
            StoreManager storeManager = BillingHelper.storeManager;
            int store;
            if (storeType == 1) {
                store = 1;
            } else if (storeType == 2) {
                store = 2;
            } else {
                store = 0;
            }
            // A store is only created when none exists yet. For Google, the key has to be copied
            // before the store is constructed.
            if (StoreManager.store == null) {
                if (store == 0) {
                    StoreManager.billingSupported = false;
                } else if (store == 1) {
                    StoreManager.store = new AmazonStore(context);
                } else if (store == 2) {
                    GoogleStore.key = StoreManager.googleKey;
                    StoreManager.store = new GoogleStore();
                }
                if (StoreManager.store != null) {
                    StoreManager.store.initialize(context, null, storeManager);
                }
            }
        }

        // Runs after the billing setup because the store name passed in comes from BillingHelper,
        // and the ProductInfo fill methods build image URLs only once this manager reports
        // initialized.
        if (!ServicePlusManager.INSTANCE.initialized) {
            Context context = getApplicationContext();
            Resources res = context.getResources();
            ServicePlusManager.INSTANCE.initialize(
                    context,
                    res.getString(R.string.brand_id),
                    res.getString(R.string.brand_app_name),
                    res.getString(R.string.brand_api_key),
                    BillingHelper.getStoreName(getApplicationContext()),
                    res.getString(R.string.service_plus_url));
        }
    }

    @Override
    public void onTerminate() {
        // Teardown happens only when billing is available. It unregisters the helper from the
        // EventBus and clears its initialized flag before the store manager is released.
        if (BillingHelper.getInstance().isBillingAvailable()) {
            BillingHelper billingHelper = BillingHelper.getInstance();
            EventBus.getDefault().unregister(billingHelper);
            billingHelper.billingInitialized = false;
            if (BillingHelper.storeManager != null) {
                StoreManager.release();
            }
        }
    }
}
