/*
 * These tests check AppSession's response to ServicePlus and store events. LibraryHost supplies a
 * TestSession and ends it after the test. Setup waits until productSet holds the products with
 * keys (10, 1) and (2, 0), so every test starts with library products loaded. A test posts events
 * on the default EventBus or calls the shared manager directly. It then observes the result
 * through productSet, the manager's library, the server's request log and the latest toast.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvavex.svenbenny.google.GoogleStore;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.navigation.LibraryHost;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import woodland.exploremore.R;

/** The session side of jobs 1 to 7 of issue 4: AppSession against the server replacement and the Google stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {
  /**
   * Both are process-wide singletons, so the session is what each test starts afresh.
   */
  private final ServicePlusManager manager = ServicePlusManager.INSTANCE;
  private final AppSession appSession = AppSession.getInstance();
  private TestSession session;

  @Before
  public void start() throws Exception {
    session = LibraryHost.freshSession();
    // Waiting for both products ensures that the library reply has been turned into session
    // products before any assertion runs.
    session.await(() -> appSession.productSet.findByKey(10, 1) != null && appSession.productSet.findByKey(2, 0) != null);
  }

  @After
  public void stop() {
    LibraryHost.endSession(session);
  }

  @Test
  public void productsOfTheLibraryLoadIntoTheSessionAndExpiredIssuesGo() throws Exception {
    assertTrue(appSession.productSet.findByKey(1, 0).entitled);
    assertFalse(appSession.productSet.findByKey(2, 0).entitled);
    assertEquals("River Valleys", appSession.featuredProduct.title);

    // A folder for expired issue 3 is created so that the next library fetch has something to
    // delete.
    File expired = new File(manager.issuesDirectory + "3");
    expired.mkdirs();
    manager.fetchLibrary();
    session.await(() -> !expired.exists());
    // The singular message is expected because exactly one issue, 3, has expired.
    assertEquals(session.app.getString(R.string.expired_issues_dialog_message_sing), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void anIssueFolderWithEmptyVerticalsLoadsAsALocalIssue() throws Exception {
    File spring = new File(manager.issuesDirectory + "spring");
    spring.mkdirs();
    // A minimal local issue whose verticals element is empty, plus an export.xml beside it.
    Files.write(new File(spring, "issue.xml").toPath(), "<issue><brand>Spring</brand><verticals></verticals></issue>".getBytes());
    Files.write(new File(spring, "export.xml").toPath(), "<export/>".getBytes());
    // off the main thread, so a parse that never ends fails the wait instead of stopping the run
    Thread init = new Thread(() -> EventBus.getDefault().post(new ServicePlusInitCompleteEvent()));
    // As a daemon, a thread stuck in the parse cannot keep the JVM alive after the tests end.
    init.setDaemon(true);
    init.start();
    // A local issue is looked up by its absolute folder path, which serves as its product id.
    session.await(() -> appSession.productSet.findByProductId(spring.getAbsolutePath()) != null);
    assertEquals("Spring", appSession.productSet.findByProductId(spring.getAbsolutePath()).title);
  }

  @Test
  public void failedConfigIsFetchedAgainAMinuteLater() throws Exception {
    String url = manager.baseUrl;
    // Nothing listens on port 1, so the fetch fails at connect time.
    manager.baseUrl = "http://127.0.0.1:1/";
    // Marks the loaded config stale so that the fetch below goes to the server.
    manager.appConfig.setUpToDate(false);
    manager.fetchAppConfig();
    session.await(() -> session.app.getString(R.string.unable_to_fetch_appconfig).equals(ShadowToast.getTextOfLatestToast()));
    // Restored before the retry fires, so the retry reaches the real server.
    manager.baseUrl = url;
    // Advances the main looper's clock by a minute, which runs the retry the failure scheduled
    // there.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    session.await(() -> manager.appConfig.isUpToDate());
    // Two config requests: the session's first fetch and the retry. The failed attempt never
    // reached this server, and the prefix matches any query and status.
    session.await(() -> session.server.count("GET /v5/config") == 2);
  }

  @Test
  public void purchaseEventBuysThroughTheStore() throws Exception {
    // A baseline, because setup already fetched the library at least once.
    int libraries = session.server.count("GET /v5/library 200");
    EventBus.getDefault().post(new PurchaseProductEvent(appSession.productSet.findByKey(2, 0)));
    session.await(() -> session.last(ProductPurchasedEvent.class) != null);
    // The test expects 5 while the store reports the product unpaid, and 1 once setPaid has run.
    assertEquals(5, session.last(ProductPurchasedEvent.class).mResult);
    // an unpaid answer refreshes the purchases, which fetches the library again
    session.await(() -> session.server.count("GET /v5/library 200") == libraries + 1);
    // Marks the product as paid in GoogleStore, so the same purchase event now succeeds.
    GoogleStore.setPaid("issue_2");
    EventBus.getDefault().post(new PurchaseProductEvent(appSession.productSet.findByKey(2, 0)));
    session.await(() -> session.last(ProductPurchasedEvent.class).mResult == 1);
    // the server logs the request after it answers, so its line may come a little later
    session.await(() -> session.server.count("POST /v5/purchases 201") == 1);
  }

  @Test
  public void subscriptionTheStoreDoesNotOwnIsDeletedOnTheServer() throws Exception {
    // The subscription is marked paid, and the test expects the server-side subscription to be
    // deleted, which empties the library's active subscriptions.
    GoogleStore.setPaid("sub_yearly");
    EventBus.getDefault().post(new PurchaseProductEvent(appSession.productSet.findByKey(10, 1)));
    session.await(() -> session.server.count("POST /v5/purchases/delete 200") == 1);
    session.await(() -> manager.library.getActiveSubscriptionProducts().isEmpty() && !appSession.productSet.findByKey(10, 1).entitled);
  }
}
