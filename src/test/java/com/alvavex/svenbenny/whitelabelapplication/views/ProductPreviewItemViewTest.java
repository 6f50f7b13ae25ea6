/*
 * Opens the preview pages from a grid cell and from the featured card of the all tab, then checks
 * what they show, the share intent and the subscribe button. Both previews are read from the
 * latest dialog the shadow records, so each tap must be followed by idle before the lookup.
 * Sharing is read back from the application shadow's next started activity, which is a chooser
 * wrapping the share intent.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.svenbenny.whitelabelapplication.adapters.PreviewPagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.navigation.LibraryHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import woodland.exploremore.R;

/**
 * Job 3: a tap on a grid cell opens the preview pages of the listed products at its product, a tap on
 * the featured card its own, with share and subscribe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs
public class ProductPreviewItemViewTest {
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
  public void previewPagesShareAndSubscribe() throws Exception {
    // A grid cell opens a pager over all the listed products, three here, positioned at the tapped
    // one.
    LibraryHost.cell(host.tab(0), "Forest Trails").performClick();
    host.idle();
    // The pager is the first child of the dialog's content view.
    ViewPager pages = (ViewPager) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(3, pages.getAdapter().getCount());
    assertEquals("Forest Trails", ((PreviewPagerAdapter) pages.getAdapter()).getIssue(pages.getCurrentItem()).title);

    // The featured card, River Valleys, opens a single preview page instead of the pager of
    // products, with its own image pager of two pages and a visible indicator.
    host.tab(0).findViewById(R.id.featured_content_view).performClick();
    host.idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ProductPreviewItemView page = (ProductPreviewItemView) dialog.findViewById(R.id.issue_preview_item_frame);
    assertEquals("River Valleys", ((TextView) page.findViewById(R.id.product_title)).getText().toString());
    assertEquals(2, ((ViewPager) page.findViewById(R.id.issue_preview_image_pager)).getAdapter().getCount());
    assertEquals(View.VISIBLE, page.findViewById(R.id.pager_indicator).getVisibility());

    page.findViewById(R.id.sharing_button).performClick();
    Intent chooser = shadowOf(host.activity.getApplication()).getNextStartedActivity();
    // The share intent is the chooser's EXTRA_INTENT; its text is the title, a blank line and the
    // description.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("River Valleys\n\nCanoe routes, camp sites and the birds along the banks.", share.getStringExtra(Intent.EXTRA_TEXT));
    // The shared image must be a non-empty file on disk.
    assertTrue(new File(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);

    // The preview page offers subscribing too, and its click opens the same popup tag as the
    // featured card's button.
    assertEquals(View.VISIBLE, page.findViewById(R.id.subscribe_button).getVisibility());
    page.findViewById(R.id.subscribe_button).performClick();
    host.idle();
    assertNotNull(host.activity.getSupportFragmentManager().findFragmentByTag("SubscriptionsPopup"));
  }
}
