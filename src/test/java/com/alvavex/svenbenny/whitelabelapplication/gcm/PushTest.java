package com.alvavex.svenbenny.whitelabelapplication.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alvavex.svenbenny.applib.ReaderActivityTest;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;

import de.greenrobot.event.EventBus;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Issue 9: a GCM message becomes a notification whose tap opens the app at the issue; Appboy's
 * intents; the deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The test Application that receives the broadcasts and records started services and
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Sticky events outlive a test on the default bus; without clearing, a later
        // getStickyEvent could return an earlier test's preview.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Jobs 1 and 2: a new-issue message is shown, and its tap opens that issue's preview. */
    @Test
    public void aNewIssueMessageIsNotifiedAndItsTapOpensThePreview() throws Exception {
        // The category is the package name, as GCM addresses it. The payload names issue 42,
        // "Spring", which returns below in the notification text and in the tap's URI.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("payload", "{\"issue\":{\"id\":42,\"name\":\"Spring\"}}"), null);
        // Idling runs the receiver, which records the service intent it starts.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent gcm = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly on the test thread, so the notification exists when it
        // returns.
        final WhiteLabelIntentService service = Robolectric.buildService(WhiteLabelIntentService.class, gcm).create().get();
        service.onHandleIntent(gcm);
        // The wake lock taken for the message is released once handling ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        final Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Explore More", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new issue is available: Spring", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The PendingIntent's saved intent is what a tap on the notification would send.
        final Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("internal://issue/42"), tap.getData());
        // Starting the activity with the tap posts a sticky preview for product 42 and shows the
        // store library.
        final WhiteLabelActivity activity = ReaderActivityTest.start(tap).get();
        final IssuePreviewEvent preview = EventBus.getDefault().getStickyEvent(IssuePreviewEvent.class);
        assertEquals(42, preview.mProduct.id);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("storelibrary"));
    }

    /** Job 3: Appboy's opened notification starts the app, and a slide-up click opens Alerts. */
    @Test
    public void appboyOpensTheAppAndItsSlideUpOpensAlerts() {
        final WhiteLabelActivity activity = ReaderActivityTest.start(new Intent(Intent.ACTION_MAIN)).get();
        // An opened notification from Appboy must start WhiteLabelActivity, which is read back
        // from the recorded started activities.
        app.sendOrderedBroadcast(new Intent(app.getPackageName() + ".intent.APPBOY_NOTIFICATION_OPENED").putExtra("cid", "c1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        final Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WhiteLabelActivity.class.getName(), opened.getComponent().getClassName());

        // The slide-up click reaches the activity already running and shows its Alerts screen.
        app.sendOrderedBroadcast(new Intent(app.getPackageName() + ".intent.APPBOY_SLIDEUP_CLICKED"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alerts"));
    }

    /** Job 4: internal:// links open the library, the subscriptions popup, a subscription's preview. */
    @Test
    public void deepLinksOpenTheLibraryTheSubscriptionsAndAPreview() {
        final ActivityController<WhiteLabelActivity> controller = ReaderActivityTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://library/open")));
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("storelibrary"));

        // newIntent hands the URI to the running activity rather than starting a new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://subscriptions/open")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("SubscriptionsPopup"));

        // The last path segment becomes the product id, 7. sourceType 1 is the subscription type,
        // matching LibraryHost's product type 1.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://subscriptions/7")));
        // Read without idling, so the preview is posted while newIntent runs.
        final IssuePreviewEvent preview = EventBus.getDefault().getStickyEvent(IssuePreviewEvent.class);
        assertEquals(7, preview.mProduct.id);
        assertEquals(1, preview.mProduct.sourceType);
    }
}
