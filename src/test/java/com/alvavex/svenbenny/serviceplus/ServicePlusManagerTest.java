/*
 * These tests drive the shared ServicePlusManager.INSTANCE against a TestServer child process,
 * going through TestSession, which initializes the manager again for each test and records the
 * events posted on EventBus. A test either starts work on the manager (fetchAppConfig, loadIssues,
 * reportDownloadComplete) or hands a response handler straight to its httpClient. It then polls
 * TestSession.await until a field, a callback slot or a recorded event changes. The tests write
 * manager fields such as configLoading, appConfig and baseUrl directly, so they depend on the
 * Before method building a new session before each test.
 */
package com.alvavex.svenbenny.serviceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.TestSession;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 1 to 4 and 7 of the ServicePlus client against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServicePlusManagerTest {
  /**
   * One object shared by every test in the JVM, so state left by one test is seen by the next
   * unless TestSession's constructor resets it.
   */
  private final ServicePlusManager manager = ServicePlusManager.INSTANCE;
  private TestSession session;

  @Before
  public void start() throws Exception {
    // Building the session starts a server on a new free port and initializes the manager against
    // it, in that order.
    session = new TestSession();
  }

  @After
  public void stop() {
    // Unregisters the recorder and kills the server process; without this the old session would
    // keep collecting events and its process would outlive the test.
    session.stop();
  }

  @Test
  public void sessionStartInitializesServicePlus() {
    // Asserted without awaiting, so the init event has to be posted before TestSession's
    // constructor returns.
    assertTrue(session.last(ServicePlusInitCompleteEvent.class).success);
    assertTrue(new File(manager.cacheDirectory).isDirectory());
    // The user agent is passed as the failure message, so a mismatch prints the actual string. The
    // pattern accepts any screen size and density, and 36 hex-or-dash characters, the length of a
    // textual UUID.
    assertTrue(manager.userAgent, manager.userAgent.matches(
        "ExploreMore 1\\.0 \\(GooglePlay \\d+x\\d+ \\d+ppi; Android 15; en_US; ExploreMore; 1\\.0; [0-9a-f-]{36}; placeholder-api-key\\)"));
  }

  @Test
  public void deviceIdFallsBackToAndroidIdWhenPhoneAndWifiStateAreRefused() {
    // Refusing both permissions keeps the manager from reading a telephony or Wi-Fi identifier,
    // leaving only the secure setting written below.
    shadowOf((TelephonyManager) session.app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
    shadowOf((WifiManager) session.app.getSystemService(Context.WIFI_SERVICE)).setAccessWifiStatePermission(false);
    Settings.Secure.putString(session.app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    // The expected id is the name-based UUID of the ANDROID_ID bytes, so the manager must derive
    // its id from that string rather than return the string itself.
    assertEquals(UUID.nameUUIDFromBytes("0123456789abcdef".getBytes()).toString(), manager.getDeviceId());
  }

  @Test
  public void appConfigReplyThatDoesNotMapEndsTheLoading() throws Exception {
    // An issue list where the config should be
    manager.configLoading = true;
    // The handler receives the reply of an issue-list URL, whose content the config handler cannot
    // map.
    manager.httpClient.get(session.server.url + "v5/issues/1", new AppConfigResponseHandler(manager));
    session.await(() -> session.last(ServicePlusGetAppConfigCompleteEvent.class) != null);
    assertFalse(session.last(ServicePlusGetAppConfigCompleteEvent.class).success);
    // configLoading was set by hand above, so this proves that the handler's failure path clears
    // it.
    assertFalse(manager.configLoading);
  }

  @Test
  public void appConfigIsFetchedCachedAndRetriedAfterAFailure() throws Exception {
    manager.fetchAppConfig();
    // Awaits the field rather than an event, because a successful fetch may post more than one
    // event.
    session.await(() -> manager.appConfig != null);
    assertTrue(manager.appConfig.isUpToDate());
    assertTrue(manager.appConfig.getIssueImageUrlTemplate().startsWith(session.server.url + "images/"));
    // The cache path is built by plain concatenation, so cacheDirectory has to end with a
    // separator.
    assertTrue(new File(manager.cacheDirectory + "appconf.json").exists());

    // The next fetch, with the server down, announces the cached copy first, then the failure
    manager.appConfig = null;
    session.server.stop();
    manager.fetchAppConfig();
    // Checked without awaiting, so the cached copy is announced within fetchAppConfig itself,
    // before the network request fails.
    assertTrue(session.last(ServicePlusGetAppConfigCompleteEvent.class).fromCache);
    // The wait ends at the first recorded event that did not come from the cache, which here is
    // the network failure.
    session.await(() -> !session.last(ServicePlusGetAppConfigCompleteEvent.class).fromCache);
    ServicePlusGetAppConfigCompleteEvent failure = session.last(ServicePlusGetAppConfigCompleteEvent.class);
    assertFalse(failure.success);
    assertTrue(failure.exception instanceof NetworkException);

    // The retry reaches a server that is up again
    TestServer again = new TestServer();
    // The new server has a different free port, so baseUrl is moved to it before the retry.
    manager.baseUrl = again.url;
    manager.fetchAppConfig();
    session.await(() -> session.last(ServicePlusGetAppConfigCompleteEvent.class).success);
    // count matches by prefix, so this needs exactly one config request with an empty
    // session_token answered 200. It is awaited because the server logs a request after answering
    // it.
    session.await(() -> again.count("GET /v5/config?session_token= 200") == 1);
    again.stop();
  }

  @Test
  public void libraryBringsEntitlementsAndDropsExpiredIssues() throws Exception {
    // Config first, then library, since the library fetch follows a loaded config.
    session.load();
    Library library = manager.library;
    // Issue 3 has expired: it is filtered out, and its date is kept for replies without dates
    assertEquals(Arrays.asList(1L, 2L), library.getAvailableIssues());
    assertEquals(Arrays.asList(1L), library.getEntitlements());
    assertEquals(Arrays.asList(3L), library.getExpiredProducts());
    // The expired dates are kept as a JSON string keyed by issue id in a private preferences file.
    assertTrue(manager.context.getSharedPreferences("Expired_issues_pref", Context.MODE_PRIVATE)
        .getString("Expired_issues_key", "").contains("\"3\":\"2020-01-01T00:00:00Z\""));
    assertTrue(new File(manager.cacheDirectory + "lib.json").exists());
    assertEquals(2L, library.getFeaturedContentId());
    // The banner path in the library reply is resolved against the server's own URL.
    assertEquals(session.server.url + "images/banner.png", library.getBanners().get(0).getImage());
  }

  @Test
  public void downloadReportReachesTheServerOrFails() throws Exception {
    session.load();
    // Boolean rather than boolean, so that null (no answer yet) differs from false (failure).
    final Boolean[] reported = new Boolean[2];
    manager.reportDownloadComplete(1, 1, listener(reported, 0));
    // Differs from the first call only in its first argument, 9, which the test expects the server
    // to refuse.
    manager.reportDownloadComplete(9, 1, listener(reported, 1));
    session.await(() -> reported[0] != null && reported[1] != null);
    assertTrue(reported[0]);
    assertFalse(reported[1]);
  }

  @Test
  public void issueAndSubscriptionFetchesReportAServerThatIsDown() throws Exception {
    session.load();
    // Stopped after load, so the manager has config and library, but every request that follows
    // fails to connect.
    session.server.stop();
    // One slot for each failure path: loadIssues, the issue-list handler used directly, and
    // loadSubscriptions.
    final boolean[] failed = new boolean[3];
    manager.loadIssues(Arrays.asList(1L), issueCallback(failed, 0));
    manager.httpClient.get(session.server.url + "v5/issues/1", new IssueListResponseHandler(manager, issueCallback(failed, 1)));
    manager.loadSubscriptions(Arrays.asList(10L), new SubscriptionCallback() {
      @Override
      public void onSubscriptionsLoaded(List<ServicePlusSubscription> subscriptions) {
      }

      @Override
      public void onFailure() {
        failed[2] = true;
      }
    });
    // All three onFailure callbacks must fire; a success callback would leave its slot false and
    // the wait would time out.
    session.await(() -> failed[0] && failed[1] && failed[2]);
  }

  /**
   * Builds an IssueCallback whose failure sets slot i; a success does nothing, so it leaves the
   * slot false.
   */
  private static IssueCallback issueCallback(final boolean[] failed, final int i) {
    return new IssueCallback() {
      @Override
      public void onIssuesLoaded(List<ServicePlusIssue> issues) {
      }

      @Override
      public void onFailure() {
        failed[i] = true;
      }
    };
  }

  /**
   * Builds a listener that writes true or false into slot i, whichever callback arrives last.
   */
  private static DownloadCompleteListener listener(final Boolean[] reported, final int i) {
    return new DownloadCompleteListener() {
      @Override
      public void onSuccess() {
        reported[i] = true;
      }

      @Override
      public void onFailure() {
        reported[i] = false;
      }
    };
  }
}
