/*
 * Registers itself on the default EventBus to catch InternalLinkEvent, then opens the library
 * through LibraryHost. On the first tab it checks the featured card, titled River Valleys. It
 * checks that the banner pager shows with a 5000 ms interval and that its rotator is posted on the
 * fragment's handler. A touch down removes that callback and the touch up posts it again. Once the
 * first banner's image has loaded, clicking it must post a link to "issue/2".
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.whitelabelapplication.navigation.LibraryHost;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import woodland.exploremore.R;

/** Job 2: the banners of the library rotate, pause under a touch and follow their link; the featured card shows. */
@RunWith(RobolectricTestRunner.class)
public class IssuesFragmentTest {
  private LibraryHost host;
  private InternalLinkEvent link;

  /**
   * greenrobot EventBus delivers events by calling methods named onEvent on a registered
   * subscriber; only the latest event is kept.
   */
  public void onEvent(InternalLinkEvent event) {
    link = event;
  }

  @Before
  public void start() throws Exception {
    host = new LibraryHost();
    EventBus.getDefault().register(this);
  }

  @After
  public void stop() {
    // The default bus is shared by the whole process, so unregistering keeps later tests' link
    // events from reaching this instance.
    EventBus.getDefault().unregister(this);
    host.stop();
  }

  @Test
  public void bannersRotateAndFollowTheirLinkBesideTheFeaturedCard() throws Exception {
    View all = host.tab(0);
    View featured = all.findViewById(R.id.featured_content_view);
    assertEquals(View.VISIBLE, featured.getVisibility());
    assertEquals("River Valleys", ((TextView) featured.findViewById(R.id.product_title)).getText().toString());

    // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this is the
    // fragment of the first library tab.
    IssuesFragment issues = (IssuesFragment) host.library.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.library_tabs + ":0");
    assertEquals(View.VISIBLE, issues.bannerPager.getVisibility());
    assertEquals(5000, issues.bannerIntervalMs);
    assertTrue(issues.handler.hasCallbacks(issues.bannerRotator));
    // Down and up share one timestamp and point; only the action differs, and it alone decides
    // whether rotation pauses.
    long now = SystemClock.uptimeMillis();
    issues.bannerPager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    assertFalse(issues.handler.hasCallbacks(issues.bannerRotator));
    issues.bannerPager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    assertTrue(issues.handler.hasCallbacks(issues.bannerRotator));

    BannerFragment banner = (BannerFragment) issues.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.bannerView + ":0");
    // The banner image loads asynchronously; the click is only meaningful once a drawable is set.
    host.session.await(() -> banner.imageView.getDrawable() != null);
    banner.imageView.performClick();
    assertEquals("issue/2", link.mDestination);
  }
}
