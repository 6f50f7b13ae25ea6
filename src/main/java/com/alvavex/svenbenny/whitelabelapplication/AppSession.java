/*
 * Keeps the app-wide product catalogue in step with the ServicePlus backend, the issue folders on
 * disk and the billing store. A single process-wide instance registers itself on the EventBus when
 * built. A completed init requests the app config, a successful config requests the library, and
 * the library result loads issues and subscriptions through the callbacks. Those callbacks fill
 * productSet, mark entitlements, update featuredProduct and then ask BillingHelper for store
 * details. Other events delete, decompress, bookmark or purchase issues and write view-state,
 * unread and badge flags into SharedPreferences. Most handlers use currentActivity as their
 * Context, so it must be set before events arrive.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.bookmarks.BookmarksDatabase;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.network.NetworkUtils;
import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.billing.StoreManager;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.IssueCallback;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.SubscriptionCallback;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.events.DeleteIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ImportWizardDecompressEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.views.BookmarkEvent;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import woodland.exploremore.R;

public class AppSession {
  /**
   * Volatile so that double-checked locking in getInstance publishes a fully built instance to
   * other threads.
   */
  private static volatile AppSession instance;
  /**
   * Static, and it is only cleared by a successful config fetch, so it counts consecutive failures
   * across all retries.
   */
  private static int appConfigRetryCount = 0;
  public ProductSet productSet;
  /**
   * Updated in place by the callbacks, never reassigned; each update is followed by a call to
   * every listener.
   */
  public ProductInfo featuredProduct = new ProductInfo();
  /**
   * Called only when featuredProduct changes; general catalogue changes go through
   * productSet.observable instead.
   */
  public final List<ProductChangeListener> listeners = new ArrayList<>();
  /**
   * Context for SharedPreferences, toasts and the bookmarks database; the handlers that use it
   * throw if it is still null.
   */
  public Context currentActivity;
  final static String TAG = AppSession.class.getSimpleName();
  /**
   * Bound to the main looper, so retries are posted there whatever thread delivered the failure
   * event.
   */
  private final Handler mainHandler;
  boolean ready = false;
  /**
   * Posted with a one-minute delay after a failed config fetch; its fetch leads back to the config
   * handler, which forms the retry loop.
   */
  private final Runnable retryRunnable = new Runnable() {
    @Override
    public void run() {
      ServicePlusManager.INSTANCE.fetchAppConfig();
    }
  };

  /**
   * Handles issue metadata requested by the library handler. Each issue becomes a ProductInfo that
   * replaces any earlier entry in productSet and is marked entitled when its id is in the
   * library's entitlements. Only products with a non-empty store identifier are sent for price
   * details.
   */
  private IssueCallback issueCallback = new IssueCallback() {
    @Override
    public void onIssuesLoaded(List<ServicePlusIssue> issues) {
      final Library library = ServicePlusManager.INSTANCE.library;
      // Without the library the entitlements and featured id are unknown, so none of the received
      // issues is added.
      if (library == null) {
        Logger.error(TAG, "Library is null when receiving issues from backend");
        return;
      }
      List<Long> entitlements = library.getEntitlements();
      final long featuredContentId = library.getFeaturedContentId();
      List<ProductInfo> issuesToLoadDetailsFor = new ArrayList<>(issues.size());
      for (ServicePlusIssue issue : issues) {
        final ProductInfo entitledProduct = new ProductInfo(issue);
        if (entitlements != null && entitlements.contains(entitledProduct.id)) {
          entitledProduct.entitled = true;
        }
        productSet.addOrReplace(entitledProduct);

        if (!TextUtils.isEmpty(entitledProduct.productIdentifier)) {
          issuesToLoadDetailsFor.add(entitledProduct);
        }

        // Listeners fire here with backend data only, and fire again below if store details arrive
        // for the same id.
        if (library.hasFeaturedContent() && (issue.getId() == featuredContentId)) {
          featuredProduct.update(issue);
          for (ProductChangeListener listener : listeners) {
            listener.onProductsChanged();
          }
        }
      }
      // The query replies asynchronously, so the notifyChanged after it runs first: the list
      // appears with backend data and refreshes once store details come back.
      BillingHelper.getInstance().queryProductDetails(issuesToLoadDetailsFor, new ProductDetailsListener() {
        @Override
        public void onProductDetails(int resultCode, LongSparseArray<IssueRecord> records) {
          // Code 1 is treated as success; any other code, or a null or empty record map, leaves
          // products unchanged and sends no second notification.
          if (resultCode == 1 && records != null && records.size() != 0) {
            // Walks the whole productSet rather than the queried list, skipping sourceType 1 (the
            // subscriptions), and matches records by product id.
            for (ProductInfo entitledProduct : productSet) {
              if (entitledProduct.sourceType != 1) {
                long id = entitledProduct.id;
                if (records.indexOfKey(id) >= 0) {
                  IssueRecord productDetails = records.get(id);
                  entitledProduct.update(productDetails);
                  // Only a featured item of type "issue" takes store details here; the
                  // subscription callback handles type "subscription".
                  if (library.hasFeaturedContent() && library.getFeaturedContentType().equals("issue") && (id == featuredContentId)) {
                    featuredProduct.update(productDetails);
                    for (ProductChangeListener listener : listeners) {
                      listener.onProductsChanged();
                    }
                  }
                }
              }
            }
            productSet.observable.notifyChanged();
          }
        }
      });
      productSet.observable.notifyChanged();
    }
  };

  /**
   * Handles subscription products in the same way as issueCallback. Entitlement comes from the
   * library's active subscription products, and every subscription is queried for store details
   * whatever its identifier.
   */
  private SubscriptionCallback subscriptionCallback = new SubscriptionCallback() {
    @Override
    public void onSubscriptionsLoaded(List<ServicePlusSubscription> subscriptions) {
      List<ProductInfo> subscriptionsToLoadDetailsFor =
          new ArrayList<>(subscriptions.size());
      final Library library = ServicePlusManager.INSTANCE.library;
      if (library == null) {
        Logger.error(TAG, "Library is null when receiving subscriptions from backend");
        return;
      }

      List<Long> activeProducts = library.getActiveSubscriptionProducts();
      final long featuredContentId = library.getFeaturedContentId();
      for (ServicePlusSubscription subscription : subscriptions) {
        final ProductInfo subscriptionProductInfo = new ProductInfo(subscription);
        if (activeProducts != null && activeProducts.contains(subscriptionProductInfo.id)) {
          subscriptionProductInfo.entitled = true;
        }
        productSet.addOrReplace(subscriptionProductInfo);
        subscriptionsToLoadDetailsFor.add(subscriptionProductInfo);

        if (library.hasFeaturedContent() && (subscription.getId() == featuredContentId)) {
          featuredProduct.update(subscription);
          for (ProductChangeListener listener : listeners) {
            listener.onProductsChanged();
          }
        }
      }

      BillingHelper.getInstance().queryProductDetails(subscriptionsToLoadDetailsFor,
          new ProductDetailsListener() {
            @Override
            public void onProductDetails(int resultCode, LongSparseArray<IssueRecord> records) {
              if (resultCode == 1 && records != null && records.size() != 0) {
                for (ProductInfo subscriptionProductInfo : productSet) {
                  // Only sourceType 1 entries are updated; a null record means the store returned
                  // nothing for that id.
                  if (subscriptionProductInfo.sourceType == 1) {
                    IssueRecord productDetails = records.get(subscriptionProductInfo.id);
                    if (productDetails != null) {
                      subscriptionProductInfo.update(productDetails);
                      if (library.hasFeaturedContent() && library.getFeaturedContentType().equals("subscription") && (subscriptionProductInfo.id == featuredContentId)) {
                        featuredProduct.update(productDetails);
                        for (ProductChangeListener listener : listeners) {
                          listener.onProductsChanged();
                        }
                      }
                    }
                  }

                }
                productSet.observable.notifyChanged();
              }
            }
          });

      productSet.observable.notifyChanged();
    }

    @Override
    public void onFailure() {
    }
  };
  /**
   * Checks each subscription that the library lists as active against the billing store and asks
   * the backend to delete any the store does not report as owned. If any deletion succeeds, the
   * library is marked stale and fetched again, which runs the library handler again.
   */
  private SubscriptionCallback ownedSubscriptionsCallback = new SubscriptionCallback() {
    @Override
    public void onSubscriptionsLoaded(List<ServicePlusSubscription> subscriptions) {
      if (subscriptions == null || subscriptions.isEmpty()) {
        return;
      }
      boolean didCleanupSubscriptions = false;
      for (ServicePlusSubscription subscription : subscriptions) {
        String productKey = subscription.getProductIdentifier(BillingHelper.getInstance().getStoreKey());
        IssueRecord issueRecord = new IssueRecord(productKey, 1);
        boolean isOwned = false;
        try {
          // When billing is unavailable the && short-circuits to false, so the subscription counts
          // as not owned.
          isOwned = BillingHelper.getInstance().isBillingAvailable()
                    && StoreManager.isOwned(issueRecord);
          if (!isOwned) {
            if (ServicePlusManager.INSTANCE.deleteSubscription(issueRecord.productIdentifier)) {
              didCleanupSubscriptions = true;
            } else {
              Logger.error(TAG, "Unable to remove invalid google subscription.");
            }
          }
        } catch (UnsupportedOperationException e) {
          Logger.warning(TAG, "Unable to check if product is owned", e);
        }
      }
      if (didCleanupSubscriptions) {
        Library library = ServicePlusManager.INSTANCE.library;
        if (library != null) {
          // A stale library counts as outdated in the library handler's offline check.
          library.setUpToDate(false);
        }
        ServicePlusManager.INSTANCE.fetchLibrary();
      }
    }

    @Override
    public void onFailure() {
      Logger.info(TAG, "Unable to verify owned subscriptions.");
    }
  };

  /**
   * Registering on the default EventBus here delivers every onEvent and onEventMainThread handler
   * below from the first getInstance call onward.
   */
  private AppSession() {
    EventBus.getDefault().register(this);
    mainHandler = new Handler(Looper.getMainLooper());
    productSet = new ProductSet();
  }

  /**
   * The unsynchronized first test keeps later calls lock-free; the second test inside the lock
   * stops two threads from each building an instance.
   */
  public static AppSession getInstance() {
    if (instance == null) {
      synchronized (AppSession.class) {
        if (instance == null) {
          instance = new AppSession();
        }
      }
    }
    return instance;
  }

  /**
   * Does nothing; instance is only ever assigned in getInstance, so the singleton lasts as long as
   * the process.
   */
  public static void reset() {
  }

  /**
   * Called by the activity on a configuration change, with onConfigurationChanged; the session
   * keeps nothing that depends on the configuration.
   */
  public static void init() {
  }

  public static void onConfigurationChanged() {
  }

  /**
   * Returns a new list on each call, in productSet's iteration order, holding products with
   * sourceType 1; changing the list does not change productSet.
   */
  public final List<ProductInfo> getSubscriptions() {
    final List<ProductInfo> subscriptions = new ArrayList<>();
    for (ProductInfo product : productSet) {
      if (product.sourceType == 1) {
        subscriptions.add(product);
      }
    }
    return subscriptions;
  }

  /**
   * Only a successful init requests the config. The purge and the folder scan run either way, but
   * the purge does nothing without a library and the scan finds nothing unless ServicePlusManager
   * is initialized.
   */
  public void onEvent(final ServicePlusInitCompleteEvent event) {
    if (event.success) {
      ServicePlusManager.INSTANCE.fetchAppConfig();
    }
    final Library library = ServicePlusManager.INSTANCE.library;
    removeExpiredIssues(library);

    List<ProductInfo> localIssues = null;
    File[] issueFolders = getIssueDirectories();
    if (issueFolders != null && issueFolders.length > 0) {
      localIssues = new ArrayList<>();
      for (File folder : issueFolders) {
        // getIssueDirectories already requires issue.xml, so a folder must hold both files to be
        // added here.
        File exportFile = new File(folder.getAbsolutePath() + File.separator + "export.xml");
        if (exportFile.exists() && exportFile.isFile()) {
          localIssues.add(new ProductInfo(folder));
        }
      }
    }

    if (localIssues != null && !localIssues.isEmpty()) {
      productSet.addAll(localIssues);
    }

  }

  /**
   * Only ids the library lists as expired are checked, and only when their folder still exists.
   * The folder path is issuesDirectory joined to the id with no separator, so issuesDirectory must
   * end with one.
   */
  private void removeExpiredIssues(Library library) {
    // Deletes downloaded issues whose expiry date has passed.
    if (library != null && library.getExpiredProducts() != null) {
      int modifyExpiredProducts = 0;
      for (long entitledProductId : library.getExpiredProducts()) {
        File issueDirectory = new File(ServicePlusManager.INSTANCE.issuesDirectory + String.valueOf(entitledProductId));
        if (issueDirectory.exists()) {
          long expiryDate;
          long currentDate;
          try {
            String expiredDateString = library.getExpiredProductExpiryDate(entitledProductId);
            // The pattern reads the Z as a literal character, so the zone has to be set to UTC
            // explicitly or the time would be read in the device zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            expiryDate = formatter.parse(expiredDateString).getTime();
            currentDate = System.currentTimeMillis();
          } catch (ParseException e) {
            e.printStackTrace();
            Logger.info(TAG, "Received non parseble date-string.");
            // An unparseable date ends the whole pass: later ids are not checked, and no toast is
            // shown even if earlier issues were already deleted.
            return;
          }

          // The issue has expired and should be removed.
          if (expiryDate - currentDate < 0) {
            // Forget the last opened issue if it is the expired one
            SharedPreferences sharedContentFragmentPrefs = currentActivity.getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE);

            // The stored value is compared with the folder's absolute path, so the stored value
            // must use the same path form to match.
            if (issueDirectory.getAbsolutePath().equals(sharedContentFragmentPrefs.getString("issue", null))) {
              sharedContentFragmentPrefs.edit().remove("issue").apply();
            }
            // Remove expired issue view-state
            currentActivity.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE).edit().remove(String.valueOf(entitledProductId)).apply();
            // Remove expired issue unread status
            currentActivity.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE).edit().remove(String.valueOf(entitledProductId)).apply();
            // Remove expired issue bookmarks
            BookmarksDatabase bookmarksDatabase = BookmarksDatabase.getInstance(currentActivity);
            // Uses the same issuesDirectory-plus-id key that the bookmark handler uses when
            // adding, so the key matches that issue's bookmark.
            bookmarksDatabase.remove(ServicePlusManager.INSTANCE.issuesDirectory + String.valueOf(entitledProductId), null);
            // Remove actual content for expired issue
            deleteRecursive(issueDirectory);

            // Counts only issues actually purged; this count picks the toast wording.
            modifyExpiredProducts ++;
          }
        }
      }
      if (modifyExpiredProducts > 0) {
        String toastMessage = "";
        // One deletion uses the singular string; otherwise the count fills the plural string's
        // placeholder, so 3 deletions format it with 3.
        if (modifyExpiredProducts == 1) {
          toastMessage = currentActivity.getResources().getString(R.string.expired_issues_dialog_message_sing);
        } else {
          toastMessage = String.format(currentActivity.getResources().getString(R.string.expired_issues_dialog_message_plur), modifyExpiredProducts);
        }
        Toast.makeText(currentActivity, toastMessage, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * On success, resets the retry counter, fetches the library and refreshes purchases when billing
   * is available. On failure, the library is still fetched after the retry or connectivity step.
   */
  public void onEvent(ServicePlusGetAppConfigCompleteEvent event) {
    if (event.success) {
      appConfigRetryCount = 0;
      ServicePlusManager.INSTANCE.fetchLibrary();
      if (BillingHelper.getInstance().isBillingAvailable()) {
        BillingHelper.getInstance().refreshPurchases();
      }
    } else {
      AppConfig appConfig = ServicePlusManager.INSTANCE.appConfig;
      // A failure is reported only when there is no usable config; with an up-to-date cached
      // config there is no toast and no retry.
      if (appConfig == null || !appConfig.isUpToDate()) {
        showToast(R.string.unable_to_fetch_appconfig);
        if (event.exception != null) {
          event.exception.printStackTrace();
        }
        if (NetworkUtils.isConnected(currentActivity)) {
          // Retry up to 5 times, once a minute
          if (appConfigRetryCount < 5) {
            appConfigRetryCount++;
            mainHandler.postDelayed(retryRunnable, 60000L);
          }
        } else {
          // When offline, this asks for a broadcast receiver to be started; the
          // NetworkConnectivityEvent handler then requests the config again once a connection
          // returns.
          NetworkConnectivityEvent connectivityEvent = new NetworkConnectivityEvent();
          connectivityEvent.startBroadcastReceiver = true;
          EventBus.getDefault().post(connectivityEvent);
        }
      }
      ServicePlusManager.INSTANCE.fetchLibrary();
    }
  }

  private void showToast(int resourceId) {
    // Shows nothing if the Context has no Resources; currentActivity itself must not be null.
    if (currentActivity.getResources() != null) {
      Toast.makeText(currentActivity, resourceId, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Requests the config again only when it is missing or stale, so a reconnect with a good config
   * does nothing.
   */
  public void onEvent(NetworkConnectivityEvent event) {
    if (event.hasConnection) {
      if (ServicePlusManager.INSTANCE.appConfig == null || !ServicePlusManager.INSTANCE.appConfig.isUpToDate()) {
        ServicePlusManager.INSTANCE.fetchAppConfig();
      }
    }
  }

  /**
   * Runs on every library fetch, whatever its outcome, and works with whatever library
   * ServicePlusManager holds, which may be an older copy after a failed fetch.
   */
  public void onEvent(ServicePlusGetLibraryCompleteEvent event) {
    final Library library = ServicePlusManager.INSTANCE.library;
    if (!NetworkUtils.isConnected(currentActivity) && (library == null || !library.isUpToDate())) {
      NetworkConnectivityEvent connectivityEvent = new NetworkConnectivityEvent();
      connectivityEvent.startBroadcastReceiver = true;
      EventBus.getDefault().post(connectivityEvent);
    }
    if (!event.success && library == null) {
      if (event.exception != null) {
        event.exception.printStackTrace();
      }
      // Failures with an IllegalStateException, or before the app config has loaded, show no
      // toast.
      if (!(event.exception instanceof IllegalStateException) && ServicePlusManager.INSTANCE.appConfigLoaded) {
        showToast(R.string.unable_to_fetch_library);
      }
    }
    if (library != null) {
      SharedPreferences badgeNewPrefs =
          currentActivity.getSharedPreferences("Badge New", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = badgeNewPrefs.edit();

      SharedPreferences firstStart = currentActivity.getSharedPreferences("firstStart", Context.MODE_PRIVATE);
      final int maxBadge;
      // On first start only one unseen issue gets the new badge; later fetches allow up to 5. Ids
      // already stored keep their flag, and unseen ids past the limit are stored as false. For
      // example, 7 new ids on a later fetch give the first 5 true and the last 2 false, in
      // getAvailableIssues order.
      if (firstStart.getBoolean("firstStart", true)) {
        maxBadge = 1;
        // commit writes synchronously, so any later library result already uses the limit of 5.
        firstStart.edit().putBoolean("firstStart", false).commit();
      } else {
        maxBadge = 5;
      }
      int badgeCount = 0;
      for (Long issueId : library.getAvailableIssues()) {
        if (!badgeNewPrefs.contains(String.valueOf(issueId))) {
          if (badgeCount < maxBadge) {
            editor.putBoolean(String.valueOf(issueId), true);
            badgeCount++;
          } else {
            editor.putBoolean(String.valueOf(issueId), false);
          }
        }
      }
      editor.commit();
      // The purge at init does nothing if the library was still null; here the library is always
      // present.
      removeExpiredIssues(library);
      ServicePlusManager.INSTANCE
          .loadIssues(library.getAvailableIssues(), issueCallback);
      ServicePlusManager.INSTANCE
          .loadSubscriptions(library.getAvailableSubscriptionProducts(), subscriptionCallback);
      // Only store type 2 gets the ownership check of active subscriptions.
      if (BillingHelper.getInstance().isBillingAvailable() && BillingHelper.getInstance().getStoreType() == 2) {
        ServicePlusManager.INSTANCE.loadSubscriptions(library.getActiveSubscriptionProducts(),
            ownedSubscriptionsCallback);
      }
    }
  }

  /**
   * Store issues stay in productSet, with view state set to 1 and the unread flag cleared; local
   * products are also taken out of productSet. The folder is deleted on a background thread while
   * the bookmark, filePath and list are updated at once.
   */
  public void onEvent(DeleteIssueEvent event) {
    File file = new File(event.mProduct.filePath);
    if (file.exists()) {
      long issueId = event.mProduct.id;
      if (!event.mProduct.local) {
        currentActivity.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE)
            .edit()
            .putInt(String.valueOf(issueId), 1)
            .apply();
        currentActivity.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE)
            .edit()
            .remove(String.valueOf(issueId))
            .apply();
      }
      // The thread may still be deleting after filePath is cleared and the list is notified, so
      // the folder can exist briefly after the UI shows it as gone.
      new Thread() {
        @Override
        public void run() {
          deleteRecursive(file);
        }
      }.start();

      final BookmarksDatabase bookmarksDatabase = BookmarksDatabase.getInstance(currentActivity);
      bookmarksDatabase.setIssueAvailable(file.getAbsolutePath(), false);
      event.mProduct.filePath = null;

      if (event.mProduct.local) {
        productSet.remove(event.mProduct);
      }
      productSet.observable.notifyChanged();
    }
  }

  /**
   * Runs on the main thread. The listener reposts every purchase result as a
   * ProductPurchasedEvent, so one subscriber path handles all outcomes.
   */
  public void onEventMainThread(PurchaseProductEvent event) {
    if (event.mProduct != null) {
      final BillingHelper helper = BillingHelper.getInstance();
      final ProductInfo productInfo = event.mProduct;
      final PurchaseListener purchaseListener = new PurchaseListener() {
        @Override
        public void onPurchaseResult(final int resultCode, final ProductInfo productInfo) {
          Logger.info(TAG, "onPurchaseComplete: " + resultCode + " sku: " + productInfo.productIdentifier);
          EventBus.getDefault().post(new ProductPurchasedEvent(resultCode, productInfo));
          // Result code 5 also triggers refreshPurchases.
          if (resultCode == 5) {
            BillingHelper.getInstance().refreshPurchases();
          }
        }
      };

      if (!helper.isBillingAvailable()) {
        // Without billing the listener is called directly with code 99, so subscribers still
        // receive a ProductPurchasedEvent.
        purchaseListener.onPurchaseResult(99, productInfo);
        return;
      }

      IssueRecord issueRecord = new IssueRecord(productInfo.productIdentifier, productInfo.sourceType);
      StoreManager.purchase(helper.activity, issueRecord, new PurchaseCallback(helper, productInfo, purchaseListener));
    }
  }

  /**
   * Only code 1 for a subscription product fetches the library again, so its active subscriptions
   * can mark the product entitled.
   */
  public void onEventMainThread(ProductPurchasedEvent event) {
    if (event.mResult == 1 && event.mProduct != null && event.mProduct.sourceType == 1) {
      ServicePlusManager.INSTANCE.fetchLibrary();
    }
  }

  /**
   * Delete a directory or one single file recursively.
   */
  private boolean deleteRecursive(File fileOrDirectory) {
    // Children go first because File.delete fails on a non-empty directory; the return value
    // reflects only the top entry.
    if (fileOrDirectory.isDirectory()) {
      for (File child : fileOrDirectory.listFiles()) {
        deleteRecursive(child);
      }
    }
    return fileOrDirectory.delete();
  }

  /**
   * The id is the MIB file name without its last four characters; for example, a path ending in
   * /42.mib gives "42".
   */
  public void onEvent(DecompressEvent event) {
    if (event.isDone) {
      SharedPreferences sharedPreferences = currentActivity.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      String f = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1);
      String id = f.substring(0, f.length() - 4);

      // Plain decompress events are only handled for issues named by their numeric id
      if (TextUtils.isDigitsOnly(id) || !event.getClass().equals(DecompressEvent.class)) {
        ProductInfo modifiedContent;
        // Import-wizard events build a new product from the decompressed folder. Other events look
        // up the existing issue by numeric id, so it must already be in productSet.
        if (event.getClass().equals(ImportWizardDecompressEvent.class)) {
          modifiedContent = new ProductInfo(new File(event.mDecompressPath));
          productSet.addOrReplace(modifiedContent);
        } else {
          modifiedContent = productSet.findByKey(Long.valueOf(id).longValue(), 0);
        }
        modifiedContent.filePath = event.mDecompressPath;
        productSet.observable.notifyChanged();

        // isDone is already true here, so success stores view state 3 and failure stores 99, both
        // under the id string.
        if (event.isDone && event.result) {
          editor.putInt(id, 3);
        } else if (event.isDone) {
          editor.putInt(id, 99);
        }
        editor.apply();
      }
    }
  }

  /**
   * Opening an issue clears its unread flag, keyed by the last segment of the MIB path.
   */
  public void onEvent(LoadNewMIBEvent event) {
    String mibFolder = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1);
    SharedPreferences unreadIssues = currentActivity.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = unreadIssues.edit();
    editor.remove(mibFolder);
    editor.apply();
  }

  /**
   * Returns null rather than an empty array when ServicePlusManager is not initialized or the
   * directory is missing; only subfolders holding issue.xml are listed.
   */
  private static File[] getIssueDirectories() {
    File[] issueFolders = null;
    if (ServicePlusManager.INSTANCE.initialized) {
      File parentFile = new File(ServicePlusManager.INSTANCE.issuesDirectory);
      if (parentFile.exists() && parentFile.isDirectory()) {
        issueFolders = parentFile.listFiles(new FileFilter() {
          @Override
          public boolean accept(File subfile) {
            if (subfile.exists() && subfile.isDirectory()) {
              File issueXml = new File(subfile.getPath() + File.separator + "issue.xml");
              return issueXml.exists();
            }
            return false;
          }
        });
      }
    }
    return issueFolders;
  }

  /**
   * For each folder, looks for a product keyed by the numeric folder name, then one matched by
   * path, and otherwise builds one from the folder. The list is empty when there are no
   * directories.
   */
  public final Collection<ProductInfo> getIssueProducts() {
    File[] issueFolders = getIssueDirectories();
    List<ProductInfo> productsDownloaded = new ArrayList<>();
    if (issueFolders != null) {
      productsDownloaded = new ArrayList<>(issueFolders.length);
      for (File folder : issueFolders) {
        ProductInfo product = null;
        try {
          Long id = Long.valueOf(folder.getName());
          product = productSet.findByKey(id, 0);
        } catch (NumberFormatException nfe) {
          Logger.error(TAG, nfe.toString());
        }
        if (product == null) {
          product = productSet.findByProductId(folder.getAbsolutePath());
          if (product == null) {
            product = new ProductInfo(folder);
          }
        }
        productsDownloaded.add(product);
      }
    }
    return productsDownloaded;
  }

  /**
   * Adds or removes the issue bookmark of a store item, keyed like the item's favourite check by
   * the issues directory plus the product id.
   */
  public void onEvent(BookmarkEvent event) {
    BookmarksDatabase bookmarksDatabase = BookmarksDatabase.getInstance(currentActivity);
    String issuePath = ServicePlusManager.INSTANCE.issuesDirectory + event.mProductId;
    if (event.mType == BookmarkEvent.TYPE_ADD) {
      ProductInfo product = productSet.findByKey(Long.valueOf(event.mProductId), 0);
      // The title is null when the product is not in productSet; the last argument records whether
      // the issue folder exists on disk.
      bookmarksDatabase.add(issuePath, null, product != null ? product.title : null, 0, 1, new File(issuePath).exists());
    } else {
      bookmarksDatabase.remove(issuePath, null);
    }
  }

  /**
   * Android's Filter.filter works asynchronously, so productSet shows the filtered result only
   * after this call returns.
   */
  public final void filterProducts(CharSequence filter) {
    productSet.getFilter().filter(filter);
  }

}
