/*
 * Exercises the library screen on a fresh LibraryHost per test: the all, mine and downloaded tabs
 * at indexes 0 to 2, the search field, and the return to the library from the sliding menu. Rows
 * are found by title through LibraryHost.cell, which yields null for a title that is not shown, so
 * assertNull marks a product that is filtered out or absent from a tab. Events go through the
 * default EventBus, the way other screens post them, and the host's idle and session await calls
 * stand between each action and its check.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.DownloadMIBEvent;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import woodland.exploremore.R;

/**
 * Jobs 1 and 8: the library screen lists the server's products in its three tabs, searches them, and
 * opens again after other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLibraryFragmentTest {
  /**
   * Built before every test and stopped after it, so no test reuses another's activity or session.
   */
  private LibraryHost host;

  @Before
  public void start() throws Exception {
    host = new LibraryHost();
  }

  @After
  public void stop() {
    host.stop();
  }

  @Test
  public void tabsShowAllMyAndDownloadedIssues() throws Exception {
    View all = host.tab(0);
    ProductItemView river = LibraryHost.cell(all, "River Valleys");
    // River Valleys is absent from the mine tab, and its buy button shows its price, here $2.99.
    assertEquals("$2.99", ((Button) river.findViewById(R.id.purchase_button)).getText().toString());
    // The thumbnail arrives later, so the test awaits a BitmapDrawable in the image view instead
    // of asserting at once.
    host.session.await(() -> ((ImageView) river.findViewById(R.id.product_thumbnail)).getDrawable() instanceof BitmapDrawable);
    ProductItemView forest = LibraryHost.cell(all, "Forest Trails");
    // Forest Trails, which the mine tab holds, offers a download instead of a price.
    assertEquals(View.VISIBLE, forest.findViewById(R.id.download_button).getVisibility());
    // The yearly subscription is listed in the all tab alongside the issues.
    assertNotNull(LibraryHost.cell(all, "Explore More for a year"));

    View mine = host.tab(1);
    assertNotNull(LibraryHost.cell(mine, "Forest Trails"));
    assertNull(LibraryHost.cell(mine, "River Valleys"));
    View downloaded = host.tab(2);
    assertNull(LibraryHost.cell(downloaded, "Forest Trails"));
    // Nothing is downloaded yet, so the downloaded tab shows only its empty view.
    assertEquals(View.VISIBLE, downloaded.findViewById(R.id.empty_view).getVisibility());

    // A download another screen asks for (the inclusive issue) starts here
    DownloadMIBEvent download = new DownloadMIBEvent();
    download.mMIBId = "1";
    // Posted sticky, so the library still receives it even if it registers after the post; once it
    // has started the download it removes the sticky event, as the last assert checks.
    EventBus.getDefault().postSticky(download);
    // Request 0 is this download, since nothing else was enqueued in this test; its URI is the
    // server's content path for issue 1.
    DownloadManager.Request request = shadowOf((DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
    assertTrue(shadowOf(request).getUri().toString().startsWith(host.session.server.url + "content/1.mib"));
    assertNull(EventBus.getDefault().getStickyEvent(DownloadMIBEvent.class));
  }

  @Test
  public void searchFiltersTheProducts() throws Exception {
    ((EditText) host.library.getView().findViewById(R.id.library_search)).setText("valleys");
    host.session.await(() -> LibraryHost.cell(host.tab(0), "Forest Trails") == null);
    assertNotNull(LibraryHost.cell(host.tab(0), "River Valleys"));
    // The featured card is hidden while a search is active.
    assertEquals(View.GONE, host.tab(0).findViewById(R.id.featured_content_view).getVisibility());

    View mine = host.tab(1);
    // The mine tab holds only Forest Trails, which does not match, so it shows the empty view with
    // the issues_search_empty text.
    assertEquals(View.VISIBLE, mine.findViewById(R.id.empty_view).getVisibility());
    assertEquals(host.activity.getString(R.string.issues_search_empty), ((TextView) mine.findViewById(R.id.empty_view_text)).getText().toString());
  }

  @Test
  public void theLibraryOpensAgainAfterTheIssueAndOtherScreens() throws Exception {
    // Each round leaves the library through the menu, checks that its fragment is gone, and comes
    // back; host.idle stands between each post and the lookup so the screen change has taken
    // place.
    for (SlidingMenuEvent.EVENT left : new SlidingMenuEvent.EVENT[] {SlidingMenuEvent.EVENT.NOW_READING, SlidingMenuEvent.EVENT.ABOUT}) {
      EventBus.getDefault().post(new SlidingMenuEvent(left));
      host.idle();
      assertNull(host.activity.getSupportFragmentManager().findFragmentByTag("storelibrary"));
      EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
      host.idle();
      // Both tabs are filled again after the return, not only the first one.
      assertNotNull(LibraryHost.cell(host.tab(0), "River Valleys"));
      assertNotNull(LibraryHost.cell(host.tab(1), "Forest Trails"));
    }
  }
}
