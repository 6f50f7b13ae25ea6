/*
 * Sets up a session in the same order as app start. It launches a TestServer, registers itself and
 * BillingHelper on the default EventBus, installs a GoogleStore, clears the manager's init flags
 * and config, and initializes the manager against the server URL. Recorded events feed last, and
 * await polls a condition while idling the main looper, so callbacks posted there run. Callers
 * must call stop to unregister and kill the server.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Looper;

import com.alvavex.svenbenny.billing.StoreManager;
import com.alvavex.svenbenny.google.GoogleStore;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.TestServer;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusBaseEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import woodland.exploremore.R;

/**
 * A session started as WhiteLabelApplication.onCreate starts it (Google store, then ServicePlus):
 * ServicePlusManager is initialized afresh for each test, against a TestServer, and the events
 * posted are kept.
 */
public final class TestSession {
  public final TestServer server;
  public final Application app = RuntimeEnvironment.getApplication();
  public final List<Object> events = new ArrayList<>();

  public TestSession() throws Exception {
    server = new TestServer();
    // Registered before initialize, so events posted during initialization are recorded.
    EventBus.getDefault().register(this);
    BillingHelper billingHelper = BillingHelper.getInstance();
    // BillingHelper is a singleton that outlives each session, and greenrobot's EventBus throws on
    // a second registration of the same subscriber.
    if (!EventBus.getDefault().isRegistered(billingHelper)) {
      EventBus.getDefault().register(billingHelper);
    }
    BillingHelper.storeType = 2;
    StoreManager.store = new GoogleStore();
    StoreManager.store.initialize(app, null, BillingHelper.storeManager);
    ServicePlusManager manager = ServicePlusManager.INSTANCE;
    // Clearing these makes initialize redo its work on the shared INSTANCE instead of keeping the
    // previous test's state.
    manager.initialized = false;
    manager.appConfigLoaded = false;
    manager.appConfig = null;
    Resources res = app.getResources();
    manager.initialize(app, res.getString(R.string.brand_id), res.getString(R.string.brand_app_name),
        res.getString(R.string.brand_api_key), BillingHelper.getStoreName(app), server.url);
  }

  /**
   * EventBus delivers by method name and parameter type, so every ServicePlusBaseEvent subclass
   * arrives here.
   */
  public void onEvent(ServicePlusBaseEvent event) {
    events.add(event);
  }

  public void onEvent(ProductPurchasedEvent event) {
    events.add(event);
  }

  /** The last event of this class posted, or null. */
  public <T> T last(Class<T> type) {
    // Scans from the newest event; getClass equality means subclasses of type are not returned.
    for (int i = events.size() - 1; i >= 0; i--) {
      if (events.get(i).getClass() == type) {
        return type.cast(events.get(i));
      }
    }
    return null;
  }

  /** Runs the main looper until the condition holds, for at most 10 s. */
  public void await(Callable<Boolean> condition) throws Exception {
    // At most 200 rounds of 50 ms, about 10 s; each round idles the main looper so that work
    // posted there from background threads runs.
    for (int i = 0; i < 200 && !condition.call(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The check after the loop turns a timeout into an assertion failure.
    assertTrue(condition.call());
  }

  /** Config, then library, as the app asks for them. */
  public void load() throws Exception {
    final ServicePlusManager manager = ServicePlusManager.INSTANCE;
    manager.fetchAppConfig();
    // The library fetch is started only after a config is present.
    await(() -> manager.appConfig != null);
    manager.fetchLibrary();
    await(() -> manager.library != null);
  }

  public void stop() {
    EventBus.getDefault().unregister(this);
    server.stop();
  }
}
