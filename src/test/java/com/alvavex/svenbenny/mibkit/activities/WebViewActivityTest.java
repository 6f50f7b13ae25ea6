/*
 * Follows each kind of link in the demo issue to its result. Internal, popup and jump links from
 * parsed verticals must post InternalLinkEvent, PopupEvent and JumpEvent. A web link must start
 * WebViewActivity, which loads its address with the expand button hidden. The tests also check
 * that an html block loads its local page with file-to-file script access off, and that openwindow
 * links start an activity only when they carry a full http address. Events are kept in one list in
 * arrival order, so the asserts index into it.
 */
package com.alvavex.svenbenny.mibkit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.SchemeWebViewClient;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: the links of the demo issue, each to its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewActivityTest {

    /**
     * One list for all three event types; the test's indexes 0 to 3 rely on the order the links
     * are opened.
     */
    private final List<Object> events = new ArrayList<Object>();

    public void onEvent(InternalLinkEvent e) {
        events.add(e);
    }

    public void onEvent(PopupEvent e) {
        events.add(e);
    }

    public void onEvent(JumpEvent e) {
        events.add(e);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void demoLinksReachTheirResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String verticals = new File("src/main/issues/demo/verticals").getAbsolutePath();
        // Both verticals are parsed in portrait at scale 1 with issue id "demo".
        IssueContent feature = VerticalParser.parse(verticals + "/feature/vertical.xml",
                Configuration.ORIENTATION_PORTRAIT, false, 1f, "demo");
        IssueContent contents = VerticalParser.parse(verticals + "/contents/vertical.xml",
                Configuration.ORIENTATION_PORTRAIT, false, 1f, "demo");
        // Collects the feature's clickable areas in block and element order; areas 0, 1 and 2 are
        // the toc, web and popup links in that order.
        List<ClickableArea> areas = new ArrayList<ClickableArea>();
        for (Block b : feature.getTowerModel().blocks) {
            for (BlockElement e : b.elements) {
                if (e instanceof ClickableArea) {
                    areas.add((ClickableArea) e);
                }
            }
        }
        EventBus.getDefault().register(this);

        // internal://toc/open, then the web page of type 0 in the in-app browser, then popup://note/open
        areas.get(0).open(app);
        assertEquals("toc/open", ((InternalLinkEvent) events.get(0)).mDestination);
        // The web link starts an activity and posts no event, which is why the popup event comes
        // next, at index 1.
        areas.get(1).open(app);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        areas.get(2).open(app);
        PopupEvent popup = (PopupEvent) events.get(1);
        assertEquals("note", popup.mPopup);
        assertEquals("open", popup.mAction);
        // a toc entry: jump://cover
        ((ClickableArea) contents.getTowerModel().blocks.get(1).elements.get(1)).open(app);
        // The jump link's path keeps a leading slash, "/cover".
        assertEquals("/cover", ((JumpEvent) events.get(2)).mPath);
        // the html block's link
        WebView page = new WebView(app);
        // Links inside html blocks go through SchemeWebViewClient and post the same
        // InternalLinkEvent as clickable areas.
        new SchemeWebViewClient(app).shouldOverrideUrlLoading(page, "internal://scrubber/toggle");
        assertEquals("scrubber/toggle", ((InternalLinkEvent) events.get(3)).mDestination);

        // the in-app browser loads the page; this link does not allow the external browser
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The activity is built from the intent the web link started, so it receives that link's
        // address and options.
        WebView webView = (WebView) activity.findViewById(ViewIds.webview_dialog_webview);
        assertEquals("http://example.com/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(ViewIds.webview_dialog_expand_button).getVisibility());
        // Loading the page must not start any other activity, such as an external browser.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theHtmlBlockLoadsItsPageWhoseScriptsReachNoOtherFile() throws Exception {
        String verticals = new File("src/main/issues/demo/verticals").getAbsolutePath();
        IssueContent feature = VerticalParser.parse(verticals + "/feature/vertical.xml",
                Configuration.ORIENTATION_PORTRAIT, false, 1f, "demo");
        // Block 2's first element is the html block, and createView returns its WebView.
        WebView page = (WebView) feature.getTowerModel().blocks.get(2).elements.get(0).createView(RuntimeEnvironment.getApplication());

        // The page is loaded as a file URL under the feature's assets/html directory.
        assertEquals("file://" + verticals + "/feature/assets/html/page.html", shadowOf(page).getLastLoadedUrl());
        // Both settings are off, so scripts in the page cannot read other local files or other
        // origins.
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void anOpenwindowLinkOpensTheWebAddressItCarries() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(activity);
        // Without an http scheme inside, an openwindow link starts nothing.
        new SchemeWebViewClient(activity).shouldOverrideUrlLoading(page, "openwindow://www.example.com/");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a full http address inside, the link starts an activity whose data is exactly that
        // address.
        new SchemeWebViewClient(activity).shouldOverrideUrlLoading(page, "openwindow://http://example.com/");
        assertEquals("http://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
