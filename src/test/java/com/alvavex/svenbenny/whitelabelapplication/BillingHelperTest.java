package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.util.LongSparseArray;

import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.billing.StoreManager;
import com.alvavex.svenbenny.google.GoogleStore;
import com.alvavex.svenbenny.serviceplus.IssueCallback;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.SubscriptionCallback;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 3 (products), 5 and 6: the store layer with the Google stand-in and the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingHelperTest {
  private final ServicePlusManager manager = ServicePlusManager.INSTANCE;
  private final BillingHelper helper = BillingHelper.getInstance();
  private final ProductSet products = new ProductSet();
  private TestSession session;

  @Before
  public void start() throws Exception {
    session = new TestSession();
    session.load();
    manager.loadIssues(manager.library.getAvailableIssues(), new IssueCallback() {
      @Override
      public void onIssuesLoaded(List<ServicePlusIssue> issues) {
        for (ServicePlusIssue issue : issues) {
          products.addOrReplace(new ProductInfo(issue));
        }
      }
    });
    manager.loadSubscriptions(manager.library.getAvailableSubscriptionProducts(), new SubscriptionCallback() {
      @Override
      public void onSubscriptionsLoaded(List<ServicePlusSubscription> subscriptions) {
        products.addOrReplace(new ProductInfo(subscriptions.get(0)));
      }

      @Override
      public void onFailure() {
      }
    });
    session.await(() -> products.products.size() == 3);
  }

  @After
  public void stop() {
    session.stop();
  }

  /** As AppSession does on a PurchaseProductEvent. */
  private int buy(long id, int type) throws Exception {
    final ProductInfo product = products.findByKey(id, type);
    final int before = session.events.size();
    StoreManager.purchase(helper.activity, new IssueRecord(product.productIdentifier, product.sourceType),
        new PurchaseCallback(helper, product, new PurchaseListener() {
          @Override
          public void onPurchaseResult(int result, ProductInfo productInfo) {
            EventBus.getDefault().post(new ProductPurchasedEvent(result, productInfo));
          }
        }));
    session.await(() -> session.events.size() > before);
    return session.last(ProductPurchasedEvent.class).mResult;
  }

  @Test
  public void productsCarryTheirAliasesAndStoreDetails() throws Exception {
    List<Long> order = new ArrayList<>();
    for (ProductInfo product : products) {
      order.add(product.id);
    }
    assertEquals(Arrays.asList(10L, 1L, 2L), order);
    ProductInfo issue = products.findByKey(2, 0);
    assertEquals("River Valleys", issue.name);
    assertEquals("issue_2", issue.sku);
    assertEquals(session.server.url + "images/issue_2.png?w=344&h=", issue.thumbnailUrl);
    assertTrue(products.findByKey(1, 0).entitled);

    GoogleStore.setPrice("issue_2", "$2.99");
    final List<LongSparseArray<IssueRecord>> details = new ArrayList<>();
    helper.queryProductDetails(Arrays.asList(issue, products.findByKey(1, 0)), new ProductDetailsListener() {
      @Override
      public void onProductDetails(int result, LongSparseArray<IssueRecord> records) {
        assertEquals(1, result);
        details.add(records);
      }
    });
    assertEquals(1, details.get(0).size());
    issue.update(details.get(0).get(2));
    assertEquals("$2.99", issue.price);
  }

  @Test
  public void purchaseIsUnpaidUntilATestPaysIt() throws Exception {
    assertEquals(5, buy(2, 0));
    assertEquals(0, session.server.count("POST /v5/purchases"));
    GoogleStore.setPaid("issue_2");
    assertEquals(1, buy(2, 0));
    manager.fetchLibrary();
    session.await(() -> manager.library.getEntitlements().contains(2L));
    assertEquals(1, session.server.count("POST /v5/purchases 201"));
  }

  @Test
  public void refreshOfPurchasesRefetchesTheLibrary() throws Exception {
    helper.refreshPurchases();
    session.await(() -> session.server.count("GET /v5/library 200") == 2);
  }

  @Test
  public void subscriptionTheStoreDoesNotOwnIsDeleted() throws Exception {
    GoogleStore.setPaid("sub_yearly");
    assertEquals(1, buy(10, 1));
    manager.fetchLibrary();
    session.await(() -> manager.library.getActiveSubscriptionProducts().contains(10L));

    // As AppSession's owned-subscriptions check does for the Google store
    IssueRecord record = new IssueRecord(products.findByKey(10, 1).productIdentifier, 1);
    assertFalse(StoreManager.isOwned(record));
    assertTrue(manager.deleteSubscription(record.productIdentifier));
    manager.fetchLibrary();
    session.await(() -> manager.library.getActiveSubscriptionProducts().isEmpty());
  }
}
