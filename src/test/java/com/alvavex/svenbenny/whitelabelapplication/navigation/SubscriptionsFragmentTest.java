package com.alvavex.svenbenny.whitelabelapplication.navigation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.google.GoogleStore;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import woodland.exploremore.R;

/** Job 7: the subscriptions popup lists the subscription products with their prices and buys them. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {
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
  public void popupListsSubscriptionsAndBuysThem() throws Exception {
    host.tab(0).findViewById(R.id.featured_content_view).findViewById(R.id.subscribe_button).performClick();
    host.idle();
    // The popup is a fragment found by its tag, which is why host.idle runs first: it gives the
    // popup time to be added.
    SubscriptionsFragment popup = (SubscriptionsFragment) host.activity.getSupportFragmentManager().findFragmentByTag("SubscriptionsPopup");
    ListView list = (ListView) popup.getView().findViewById(R.id.subscriptions_list);
    assertEquals(1, list.getCount());
    // The row is built straight from the adapter with no recycled view, instead of being read from
    // the list's laid-out children.
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Explore More for a year", ((TextView) row.findViewById(R.id.product_title)).getText().toString());
    Button buy = (Button) row.findViewById(R.id.purchase_button);
    assertEquals("$19.99", buy.getText().toString());

    buy.performClick();
    // Unpaid, the click ends in a ProductPurchasedEvent with result 5, while GoogleStore itself
    // answers 3, so the code is translated between the two.
    host.session.await(() -> host.session.last(ProductPurchasedEvent.class) != null);
    assertEquals(5, host.session.last(ProductPurchasedEvent.class).mResult);
    // From here GoogleStore posts a receipt to ServicePlus before answering 0, so the second click
    // succeeds.
    GoogleStore.setPaid("sub_yearly");
    buy.performClick();
    // Success is result 1, and the library is fetched at least a second time afterwards.
    host.session.await(() -> host.session.last(ProductPurchasedEvent.class).mResult == 1
        && host.session.server.count("GET /v5/library") >= 2);
    // Exactly one purchase reached the server with 201, because the unpaid click returned before
    // posting any receipt.
    host.session.await(() -> host.session.server.count("POST /v5/purchases 201") == 1);
  }

  @Test
  public void addedProductsReplaceTheirListedOnesAndTheRestFollow() throws Exception {
    host.tab(0).findViewById(R.id.featured_content_view).findViewById(R.id.subscribe_button).performClick();
    host.idle();
    SubscriptionsFragment popup = (SubscriptionsFragment) host.activity.getSupportFragmentManager().findFragmentByTag("SubscriptionsPopup");
    SubscriptionsAdapter adapter = (SubscriptionsAdapter) ((ListView) popup.getView().findViewById(R.id.subscriptions_list)).getAdapter();
    // Two products with ids 10 and 11 are added over the one row already listed; afterwards only
    // those two remain, in the order they were passed in.
    ProductInfo yearly = new ProductInfo();
    yearly.id = 10;
    ProductInfo monthly = new ProductInfo();
    monthly.id = 11;
    adapter.addAll(Arrays.asList(yearly, monthly));
    assertEquals(2, adapter.getCount());
    assertEquals(yearly, adapter.getItem(0));
    assertEquals(monthly, adapter.getItem(1));
  }
}
