/*
 * Drives sharing from the reader. The test moves the pager to the feature page, creates the
 * options menu, and registers one fake share target for image sends. It then clicks that target in
 * the submenu that AlvaVexShareActionProvider fills. It checks three results: the started intent
 * carries a subject built from the page and issue titles, the intent carries a non-empty rendered
 * image file, and an "Article Shared" analytics event names the article and the chosen target.
 */
package com.alvavex.svenbenny.applib.hacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.alvavex.svenbenny.applib.ReaderActivityTest;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;

import java.io.File;

/**
 * Job 7 in the reader: the share item renders the page shown to an image, offers it with the
 * issue's title, and reports the chosen target to analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderShareTest {

    /**
     * Holds the last "Article Shared" event; it is set only after registration just before the
     * click.
     */
    private AnalyticsEvent shared;

    public void onEvent(AnalyticsEvent e) {
        // Other analytics events posted while the reader runs are ignored.
        if ("Article Shared".equals(e.mEventDescription)) {
            shared = e;
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void sharePageShownWithTheIssueTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ReaderActivityTest.start launches the full reader. Moving to item 1 and idling makes the
        // feature the page shown, so the share is about it.
        ActivityController<WhiteLabelActivity> controller = ReaderActivityTest.start(new Intent(Intent.ACTION_MAIN));
        WhiteLabelActivity reader = controller.get();
        ((IssueViewPager) reader.findViewById(ViewIds.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // PopupMenu is used only to get a real Menu for onCreateOptionsMenu to inflate into.
        Menu menu = new PopupMenu(reader, new View(reader)).getMenu();
        reader.onCreateOptionsMenu(menu);
        AlvaVexShareActionProvider provider = (AlvaVexShareActionProvider) menu.findItem(ViewIds.shareActionItem).getActionProvider();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        ResolveInfo target = new ResolveInfo();
        target.nonLocalizedLabel = "Mail";
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.mail";
        target.activityInfo.name = "com.example.mail.Compose";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        EventBus.getDefault().register(this);

        RoboSubMenu targets = new RoboSubMenu(reader);
        // onPrepareSubMenu lists the resolved targets, so item 0 is the fake target, and clicking
        // it starts the share.
        provider.onPrepareSubMenu(targets);
        ((RoboMenuItem) targets.getItem(0)).click();

        Intent started = shadowOf(reader).getNextStartedActivity();
        // The subject joins the page title ("Feature") with the issue's title and the text that
        // follows it.
        assertEquals("Feature from Explore More, 2024-05-01", started.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = started.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image file is named after the vertical position shown (1), and its length must be
        // non-zero.
        assertEquals("vertical_1.jpg", image.getLastPathSegment());
        assertTrue(new File(image.getPath()).length() > 0);
        assertEquals("Feature", shared.mParameters.get("article"));
        // The method parameter is the target's component in short flattened form: the package,
        // then the class name relative to it.
        assertEquals("com.example.mail/.Compose", shared.mParameters.get("method"));
        controller.pause().stop().destroy();
    }
}
