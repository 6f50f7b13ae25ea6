/*
 * Test fixture that opens the library screen in the launcher activity. Construction order matters:
 * screen qualifiers, then freshSession, which resets AppSession, sets store prices and waits out
 * the app's own start requests. Then the activity is built and shown, the store library is opened
 * by the same event the sliding menu posts, and the fixture polls until issue 2 is priced and its
 * store item is shown. freshSession and endSession are static so tests without the library can
 * pair them too. product, tab and cell read the state that tests poll and click.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.google.GoogleStore;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductSet;
import com.alvavex.svenbenny.whitelabelapplication.TestSession;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

import de.greenrobot.event.EventBus;

import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import woodland.exploremore.R;

/**
 * The library screen in the launcher activity, opened as its sliding menu opens it, over a fresh
 * AppSession state and a TestSession: the products of the server replacement load as the app loads
 * them (init, config, library, issues).
 */
public final class LibraryHost {
  /**
   * The singleton is captured, not replaced; freshSession resets its fields in place.
   */
  public final AppSession appSession = AppSession.getInstance();
  public final TestSession session;
  public final WhiteLabelActivity activity;
  public final StoreLibraryFragment library;
  private final ActivityController<WhiteLabelActivity> controller;

  public LibraryHost() throws Exception {
    // Set before the activity is built, so its resources resolve for an 800dp by 2400dp screen.
    RuntimeEnvironment.setQualifiers("w800dp-h2400dp");
    // The session is reset before the activity exists, so the activity starts from an empty
    // product set and featured product.
    session = freshSession();
    controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup().visible();
    activity = controller.get();
    EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
    idle();
    library = (StoreLibraryFragment) activity.getSupportFragmentManager().findFragmentByTag("storelibrary");
    // Issue 2 is the product priced as "issue_2" in freshSession; its price arrives only after the
    // products load.
    session.await(() -> product(2, 0) != null && "$2.99".equals(product(2, 0).price));
    session.await(() -> cell(tab(0), "River Valleys") != null);
  }

  /**
   * A TestSession over a fresh AppSession state, with nothing paid in the store and prices for the
   * issue and the subscription on sale. The application's own start asks service_plus_url, where no
   * server listens: that ends first, and its toast goes.
   */
  public static TestSession freshSession() throws Exception {
    // The store's static paid set is cleared by reflection, so no purchase from an earlier test
    // unlocks anything.
    ReflectionHelpers.<Set<String>>getStaticField(GoogleStore.class, "paid").clear();
    // The last argument is the price in micros: 2.99 × 1,000,000 = 2990000.
    GoogleStore.setPrice("issue_2", "$2.99", "USD", 2990000);
    GoogleStore.setPrice("sub_yearly", "$19.99", "USD", 19990000);
    AppSession appSession = AppSession.getInstance();
    // greenrobot EventBus refuses a second registration of the same subscriber, and an earlier
    // test may have left AppSession registered.
    if (!EventBus.getDefault().isRegistered(appSession)) {
      EventBus.getDefault().register(appSession);
    }
    appSession.currentActivity = RuntimeEnvironment.getApplication();
    appSession.productSet = new ProductSet();
    appSession.featuredProduct = new ProductInfo();
    // Reads the manager's private loading flags by reflection, sleeping 50 ms and idling the main
    // looper each round until neither the config nor the library request is pending.
    while (ReflectionHelpers.<Boolean>getField(ServicePlusManager.INSTANCE, "configLoading")
        || ReflectionHelpers.<Boolean>getField(ServicePlusManager.INSTANCE, "libraryLoading")) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The start requests' toast is dropped, so tests see only toasts raised after this point.
    ShadowToast.reset();
    return new TestSession();
  }

  /**
   * Stops the session, and leaves later tests no store payment, no AppSession subscription and no
   * request marked pending.
   */
  public static void endSession(TestSession session) {
    // Undoes freshSession's registration, so the next freshSession registers AppSession afresh.
    EventBus.getDefault().unregister(AppSession.getInstance());
    ReflectionHelpers.<Set<String>>getStaticField(GoogleStore.class, "paid").clear();
    session.stop();
    // Both flags are forced false after the session stops, so a later freshSession does not wait
    // on requests that never finish.
    ReflectionHelpers.setField(ServicePlusManager.INSTANCE, "configLoading", false);
    ReflectionHelpers.setField(ServicePlusManager.INSTANCE, "libraryLoading", false);
  }

  /** The product of AppSession with this id and type (0 issue, 1 subscription), or null. */
  public ProductInfo product(long id, int type) {
    // Null until the product loads, which is why the constructor's await checks for null before
    // reading the price.
    return appSession.productSet.findByKey(id, type);
  }

  /** The view of the library tab at this position (0 all, 1 my, 2 downloaded), made if need be. */
  public View tab(int position) {
    ((ViewPager) library.getView().findViewById(R.id.library_tabs)).setCurrentItem(position);
    // Idling lets the pager create the fragment for that position before it is looked up.
    idle();
    // FragmentPagerAdapter tags pages "android:switcher:<pager id>:<position>".
    Fragment tab = library.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.library_tabs + ":" + position);
    return tab.getView();
  }

  /** The shown store item titled so under the view, or null. */
  public static ProductItemView cell(View view, String title) {
    // Depth-first search in child order; the first shown match wins, so hidden duplicates are
    // skipped.
    if (view instanceof ProductItemView && view.isShown()
        && title.equals(((TextView) view.findViewById(R.id.product_title)).getText().toString())) {
      return (ProductItemView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ProductItemView cell = cell(((ViewGroup) view).getChildAt(i), title);
        if (cell != null) {
          return cell;
        }
      }
    }
    return null;
  }

  public void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  public void stop() {
    // The activity is torn down before the session ends, while AppSession is still registered for
    // its last events.
    controller.pause().stop().destroy();
    endSession(session);
  }
}
