/*
 * Hosts the reader's sliding menu and its content fragments, turns navigation and deep-link events
 * from the EventBus into fragment transactions, and follows issue downloads through to
 * decompression. Download ids are kept in a preferences file. Whenever the activity is
 * post-created, finished downloads are reported to ServicePlusManager, or parked in a second
 * preferences file when it is not ready, and are then decompressed. When the ServicePlus app
 * config arrives, parked reports are resent, analytics sessions are built, a one-time
 * inclusive-issue prompt may be shown and the menu is rebuilt. Receivers and the current-activity
 * slot are set up and torn down in matching lifecycle callbacks.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.appboy.Appboy;
import com.appboy.ui.AppboyFeedbackFragment;
import com.crashlytics.android.Crashlytics;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.analytics.AnalyticsSession;
import com.alvavex.svenbenny.applib.analytics.AnalyticsTracker;
import com.alvavex.svenbenny.applib.bookmarks.BookmarksDatabase;
import com.alvavex.svenbenny.applib.fragments.AlertsFragment;
import com.alvavex.svenbenny.applib.fragments.FeedbackFragment;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent.EVENT;
import com.alvavex.svenbenny.billing.StoreManager;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import com.alvavex.svenbenny.whitelabelapplication.navigation.AboutFragment;
import com.alvavex.svenbenny.whitelabelapplication.navigation.FavoritesFragment;
import com.alvavex.svenbenny.whitelabelapplication.navigation.HelpFragment;
import com.alvavex.svenbenny.whitelabelapplication.navigation.ImportExportFragment;
import com.alvavex.svenbenny.whitelabelapplication.navigation.LiveFragment;
import com.alvavex.svenbenny.whitelabelapplication.navigation.MyAccountFragment;
import com.alvavex.svenbenny.whitelabelapplication.navigation.SlidingMenuFragment;
import com.alvavex.svenbenny.whitelabelapplication.navigation.StoreLibraryFragment;
import com.alvavex.svenbenny.whitelabelapplication.navigation.SubscriptionsFragment;
import de.greenrobot.event.EventBus;
import woodland.exploremore.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens to the "Badge New" preferences so that any change there refreshes the badge in the
 * sliding menu fragment.
 */
public class WhiteLabelActivity extends ReaderActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final String TAG = WhiteLabelActivity.class.getSimpleName();
    
    /**
     * These flags are static, so they are shared by every instance and survive recreation.
     * importExportEnabled is set to true in onCreate and is never set back to false in this class.
     */
    public static boolean importExportEnabled = false;
    public static boolean subscriptionApiEnabled = false;
    /**
     * Both flags are only read here, and either one being true stops the inclusive-issue prompt.
     */
    public static boolean inclusiveIssueBlocked = false;
    public static boolean inclusiveIssueSuppressed = false;
    /**
     * These are compared with R.string.brand_start_in to choose the screen opened after the demo
     * issue is decompressed.
     */
    private static String libraryScreenName = "Library";
    private static String myAccountScreenName = "MyAccount";
    private static String liveScreenName ="Live";

    /**
     * The key defaults to true when absent, so the inclusive-issue prompt is due until it is
     * written false.
     */
    private static String inclusiveIssuePreferencesName = "IncusiveIssuePreferences";
    private static String inclusiveIssueFirstKey = "IncusiveIssueFirst";
    /**
     * Maps an issue id to its mib id for download reports that are waiting until ServicePlus has
     * its config.
     */
    static String downloadCompletePreferencesName = "DownloadCompletePreferences";

    
    /**
     * Each fragment is created once per activity and the same instance is re-added on every visit,
     * but only while no fragment with its tag is in the manager.
     */
    Fragment aboutFragment = new AboutFragment();
    Fragment alertsFragment = new AlertsFragment();
    Fragment feedbackFragment = new FeedbackFragment();
    Fragment importExportFragment = new ImportExportFragment();
    Fragment favoritesFragment = new FavoritesFragment();
    Fragment liveFragment = new LiveFragment();
    Fragment myAccountFragment = new MyAccountFragment();
	Fragment storeLibraryFragment = new StoreLibraryFragment();

    // Reports finished downloads to ServicePlus (or stores them for a later report) and decompresses them
    protected final void handleFinishedDownloads() {
        // Holds keys of the form "<issueId>_downloadID" with the DownloadManager id, and
        // "<issueId>_MibId" with the mib id.
        SharedPreferences downloadPrefs = getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
        for(String key: downloadPrefs.getAll().keySet()) {
            if (key.contains("_downloadID")) {

                // The default of 0 stands for a missing id, and such keys are skipped.
                long id = downloadPrefs.getLong(key, 0);
                if(id != 0){
                    DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                    // The file's own URI: getUriForDownloadedFile gives a content URI on newer
                    // systems, whose path is no file. It is null until DownloadManager holds the
                    // finished file. Such entries are kept and checked again on the next scan.
                    Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
                    // Only a row whose status is STATUS_SUCCESSFUL yields a local URI. Pending or
                    // failed downloads give null and keep their keys.
                    Uri path = c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL ? Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))) : null;
                    c.close();
                    if ( path != null ) {
                        // A key of "123_downloadID" gives issueId "123", which is then used to
                        // look up "123_MibId".
                        String issueId = key.substring(0, key.indexOf("_downloadID"));
                        // A missing mib id gives -1, which skips the report, but the file is still
                        // decompressed below.
                        int mibId = downloadPrefs.getInt(issueId + "_MibId", -1);
                        try {
                            long iId = Integer.valueOf(issueId).intValue();
                            if (mibId != -1) {
                                // Reporting needs both the initialized flag and a loaded
                                // appConfig. Otherwise the pair issueId to mibId is parked and
                                // resent when the config event arrives.
                                if (ServicePlusManager.INSTANCE.initialized && ServicePlusManager.INSTANCE.appConfig != null) {
                                    ServicePlusManager.INSTANCE.reportDownloadComplete(iId, mibId, new DownloadReportListener(this, issueId, mibId));
                                } else {
                                    // Save to report later
                                    getSharedPreferences(downloadCompletePreferencesName, Context.MODE_PRIVATE).edit().putInt(issueId, mibId).apply();
                                }

                            }
                        } catch (IllegalStateException e) {
                            // Failures are logged and the loop goes on, so one bad entry does not
                            // block the others.
                            Logger.error(TAG, "Unable post download complete", e);
                        } catch (NumberFormatException e) {
                            Logger.error(TAG, "Unable post download complete", e);
                        }
                        // The entries are removed whatever the report outcome, so each finished
                        // download is handled once. A failed report is kept separately by
                        // DownloadReportListener.
                        downloadPrefs.edit().remove(key).apply();
                        downloadPrefs.edit().remove(issueId + "_MibId").apply();
                        // Decompression takes the file path from the local URI. It runs after both
                        // keys are removed.
                        decompressor.decompressFile(path.getPath(), null);
                    }
                }
           }
        }
    }

    /**
     * Both receivers get this activity and are registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(this);

    private final BroadcastReceiver downloadNotificationClickReceiver = new DownloadNotificationClickReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    // Crashlytics is started before the rest of the setup, so crashes during setup are
	    // reported too.
	    Crashlytics.start(this);

        // Import Export is only available when enabled in the resources
        if (getResources().getBoolean(R.bool.konrad)) {
            importExportEnabled = true;
        } else {
            // With the fragment nulled, the IMPORT_EXPORT case relies on importExportEnabled being
            // false to avoid adding a null fragment.
            importExportFragment = null;
        }
        
        // Each registration here is paired with an unregisterReceiver in onDestroy.
        this.registerReceiver(this.downloadCompleteReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        this.registerReceiver(this.downloadNotificationClickReceiver, new IntentFilter(
                DownloadManager.ACTION_NOTIFICATION_CLICKED));
        
        //Add custom menu fragment
        slidingMenu.setMenu(R.layout.menu_fragment);
        
        //Define the padding so it will take up the whole display minus the define behind offset size
        Resources res = getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;
        slidingMenu.setShadowDrawable(R.drawable.shadow);

        int slidingWidth = (int) res.getDimension(R.dimen.default_sliding_menu_width);
        // The behind offset is the screen width minus the menu width, so the open menu is exactly
        // the configured width. A 1080 px screen with a 300 px menu gives a 780 px offset.
        slidingMenu.setBehindOffset(screenWidth - slidingWidth);

        slidingMenu.setFadeEnabled(res.getBoolean(R.bool.slidingmenu_fading_enabled));
        // The fade degrees are stored as string resources and parsed with Float.valueOf, so they
        // must hold numeric text.
        slidingMenu.setFadeDegree(Float.valueOf(res.getString(R.string.sliding_menu_fadedegree)));
        slidingMenu.setContentFadeEnabled(res.getBoolean(R.bool.content_fading_enabled));
        slidingMenu.setContentFadeDegree(Float.valueOf(res.getString(R.string.content_fadedegree)));

        slidingMenu.setShadowWidthRes(R.dimen.default_sliding_menu_shadow_width);

        
        //set up sliding fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The menu fragment is replaced on every create. The app-config handler replaces it again
        // with a fresh instance.
        Fragment leftMenu = new SlidingMenuFragment();
        transaction.replace(R.id.menu_fragment, leftMenu);
        transaction.commit();

        //register for changes to badge new settings
        SharedPreferences badgePrefs = getSharedPreferences("Badge New", MODE_PRIVATE);
        // The listener is removed again in onDestroy.
        badgePrefs.registerOnSharedPreferenceChangeListener(this);

        Intent i = getIntent();
        if (i != null) {
            // A task relaunched from recents carries the old intent, and this check keeps an old
            // deep link from firing again.
            if ((i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                //only handle the deep link if the activity was not opened from recents
                if (handleInternalLinkIntent(i)) {
                    // Replacing the handled intent makes later getIntent calls return a plain main
                    // intent instead of the deep link.
                    setIntent(new Intent(Intent.ACTION_MAIN));
                }
            }
        }
    }
    @Override
    protected void onPause() {
        // The slot is cleared before super.onPause, and only when it still points to this
        // activity.
        clearCurrentActivity();
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((WhiteLabelApplication)this.getApplication()).setCurrentActivity(this);
        super.onResume();
    }

    /**
     * Clears the application's current activity only if it is this one. A newer activity that has
     * already set itself in its own onResume is not erased when this one pauses later.
     */
    private void clearCurrentActivity(){
        WhiteLabelApplication application = (WhiteLabelApplication)this.getApplication();
        Activity currentActivity = application.currentActivity;
        if (currentActivity != null) {
            if (currentActivity.equals(this)) {
                application.setCurrentActivity(null);
            }
        }


    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after creation completes, so downloads that finished while the activity was gone
        // are picked up on launch.
        handleFinishedDownloads();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // AppSession is initialized before it is told of the configuration change.
	    AppSession.init();
	    AppSession.onConfigurationChanged();
    }
    @Override
    protected void onDestroy() {
        // Unregistering here mirrors the registrations in onCreate, and the badge listener and
        // current-activity slot are released before super.onDestroy.
        unregisterReceiver(this.downloadCompleteReceiver);
        unregisterReceiver(this.downloadNotificationClickReceiver);
        getSharedPreferences("Badge New", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        clearCurrentActivity();
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // Links that arrive while the activity already exists are routed here. The handled result
        // is not needed, since the intent is not stored.
        handleInternalLinkIntent(i);
    }

    /**
     * Returns true only for URIs with the "internal" scheme, whose destination is dispatched at
     * once.
     */
    private boolean handleInternalLinkIntent(Intent i) {
        boolean handled = false;
        Uri data = i.getData();
        if (data != null) {
            String scheme = data.getScheme();
            if (scheme != null) {
                if (scheme.equals("internal")) {
                    InternalLinkEvent ile = new InternalLinkEvent();
                    ile.mDestination = data.getSchemeSpecificPart().substring(2); // To remove //

                    // Calling the handler directly, rather than posting, handles the link
                    // synchronously before the method returns.
                    onEvent(ile);
                    handled= true;
                }
            }
        }
        return handled;
    }

    @Override
    public void onEvent(InternalLinkEvent event) {
        super.onEvent(event);
        // "issue/42" splits into ["issue", "42"]. The first part chooses the action and the second
        // holds an id or "open".
        String[] command = event.mDestination.split("/");

        if (command.length > 0) {
            // Command matching ignores case. "issue/<id>" previews an issue, "subscriptions/open"
            // shows the subscriptions popup, "subscriptions/<id>" previews a subscription and
            // "library/open" opens the store library.
            if (command[0].equalsIgnoreCase("issue")) {
                // Open issue by id
                if (command.length > 1) {
                    final IssuePreviewEvent ideEvent = new IssuePreviewEvent();
                    ideEvent.mProduct = new ProductInfo();
                    // An unparseable id is logged, and the preview is still posted with id
                    // -1.
                    long articleID = -1;
                    try {
                        articleID = Long.valueOf(command[1]);
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, "Unable to parse issue id", e);
                    }
                    ideEvent.mProduct.id = articleID;
                    // sourceType 0 marks an issue here, and 1 marks a subscription below.
                    ideEvent.mProduct.sourceType = 0;
                    ideEvent.mOnlyThisProduct = true;
                	// Navigation is posted first and the preview is posted sticky, so the library
                	// fragment still receives the preview if it subscribes after the event is
                	// posted.
                	EventBus.getDefault().post(new SlidingMenuEvent(EVENT.STORELIBRARY));
                	EventBus.getDefault().postSticky(ideEvent);
                }
            } else if (command[0].equalsIgnoreCase("subscriptions")) {
                if (command.length > 1) {
                    if (command[1].equalsIgnoreCase("open")) {
                        final SubscriptionPopupEvent spEvent = new SubscriptionPopupEvent();
                        EventBus.getDefault().post(spEvent);
                    } else {
                        // Open subscription by id
                        final IssuePreviewEvent ideEvent = new IssuePreviewEvent();
                        ideEvent.mProduct = new ProductInfo();
                        long articleID = -1;
                        try {
                            // As with issues, a non-numeric id is logged and the preview goes out
                            // with id -1.
                            articleID = Long.valueOf(command[1]);
                        } catch (NumberFormatException e) {
                            Logger.error(TAG, "Unable to parse subscription id", e);
                        }
                        ideEvent.mProduct.id = articleID;
                        ideEvent.mProduct.sourceType = 1;
                        ideEvent.mOnlyThisProduct = true;
                        EventBus.getDefault().post(new SlidingMenuEvent(EVENT.STORELIBRARY));
                        EventBus.getDefault().postSticky(ideEvent);
                    }
                }
            } else if (command[0].equalsIgnoreCase("library")) {
                // Only "library/open" acts. A bare "library" does nothing.
                if (command.length > 1 && command[1].equalsIgnoreCase("open")) {
                    final SlidingMenuEvent smEvent = new SlidingMenuEvent(EVENT.STORELIBRARY);
                    EventBus.getDefault().post(smEvent);
                }
            }
        }
    }

    @Override
    public void onEvent(final SlidingMenuEvent ev)  {
        // f and fragmentTag stay null when the requested fragment is already present, so that case
        // causes no transaction and no analytics event.
        Fragment f = null;
        String fragmentTag = null;
        ActionBar ab = getActionBar();
        FragmentManager fm = getSupportFragmentManager();

        if (ab != null) {
            // Some screens may hide the action bar, so it is shown again before navigating.
            if (!ab.isShowing()) {
                ab.show();
            }
        }

        switch (ev.eventType) {
        case ABOUT:
            if (fm.findFragmentByTag("about") == null) {
                f = aboutFragment;
                fragmentTag = "about";
            }
            break;
        case ALERTS:
            if (fm.findFragmentByTag("alerts") == null) {
                f = alertsFragment;
                fragmentTag = "alerts";
            }
            break;
        case FEEDBACK:
            if (fm.findFragmentByTag("feedback") == null) {
                f = feedbackFragment;
                fragmentTag = "feedback";
                ((AppboyFeedbackFragment)feedbackFragment).setFeedbackFinishedListener(new FeedbackDoneListener(this));

            }
            break;
        case IMPORT_EXPORT:
            // importExportEnabled is checked first, so a nulled importExportFragment is never
            // added.
            if (importExportEnabled && fm.findFragmentByTag("importexport") == null) {
                f = importExportFragment;
                fragmentTag = "importexport";
            }
            break;
        case FAVORITES:
            if (fm.findFragmentByTag("favorites") == null) {
                f = favoritesFragment;
                fragmentTag = "favorites";
            }
            break;
        case LIVE:
            if (fm.findFragmentByTag("live") == null) {
                f = liveFragment;
                fragmentTag = "live";
            }
            break;
        case HELP:
            if (fm.findFragmentByTag("help") == null) {
                // Help gets a new fragment built with the demo issue path each time. Without a
                // demo path nothing opens and no analytics event is sent.
                String demoPath = getDemoIssuePath();
                if (demoPath != null) {
                    f = HelpFragment.newInstance(demoPath);
                    fragmentTag = "help";
                }
            }
            break;
        case MYACCOUNT:
            if (fm.findFragmentByTag("myaccount") == null) {
                f = myAccountFragment;
                fragmentTag = "myaccount";
            }
            break;
        case STORELIBRARY:
            if (fm.findFragmentByTag("storelibrary") == null) {
            	f = storeLibraryFragment;
            	fragmentTag = "storelibrary";
            }
            break;
        case NOW_READING:		
        	Logger.debug(TAG, "Now Reading");	
        	// popBackStack with the name "content" and flags 0 pops every entry above "content"
        	// and keeps that entry, which returns to the reader. The scrubber is then told to turn
        	// off.
        	fm.popBackStack("content", 0);
        	ScrubberEvent scrubberEvent = new ScrubberEvent();
        	scrubberEvent.mAction = "off";
        	EventBus.getDefault().post(scrubberEvent);
			break;
        default:
            break;
        }

        if (f != null) {
            if (fragmentTag != null) {
                //clear the backstack
                fm.popBackStack("content", 0);

                FragmentTransaction transaction = fm.beginTransaction();
                // The fragment is added, not replaced, with its tag also used as its back stack
                // name, so findFragmentByTag sees it until it is popped.
                transaction.add(R.id.contentFrame, f, fragmentTag);
                transaction.addToBackStack(fragmentTag);
                transaction.commit();
            }
        }
        // The menu closes in every case, including when nothing new was opened.
        slidingMenu.showContent(true);

        // A screen-view analytics event carries the tag, only for a fragment that was actually
        // added.
        if ( fragmentTag != null ) {
            final AnalyticsEvent analEvent = new AnalyticsEvent();
            analEvent.mScreenTag = fragmentTag;
            EventBus.getDefault().post(analEvent);
        }

    }

    @Override
    public void onEventMainThread(final DecompressEvent ev) {
        super.onEventMainThread(ev);
        // Only finished and successful decompressions act here.
        if (ev.isDone) {
            if (ev.result) {
                // After the demo issue decompresses, the configured start screen opens. A
                // brand_start_in value that matches none of the three names leaves the view as it
                // is.
                if (ev.mDecompressPath.equals(getDemoIssuePath())) {
                    // Change the view to the proper start screen
                    String brandStart = getResources().getString(R.string.brand_start_in);

                    if (brandStart.equals(libraryScreenName)) {
                        EventBus.getDefault().post(new SlidingMenuEvent(EVENT.STORELIBRARY));
                    } else if (brandStart.equals(liveScreenName)) {
                        EventBus.getDefault().post(new SlidingMenuEvent(EVENT.LIVE));
                    } else if (brandStart.equals(myAccountScreenName)) {
                        EventBus.getDefault().post(new SlidingMenuEvent(EVENT.MYACCOUNT));
                    }                    
                    getActionBar().show();
                } else {
                    BookmarksDatabase bkDb = BookmarksDatabase.getInstance(this);
                    // Any other decompressed path is marked available in the bookmarks database.
                    bkDb.setIssueAvailable(ev.mDecompressPath, true);
                }
            }
        }
    }

    public void onEventMainThread(ServicePlusGetAppConfigCompleteEvent ev) {
        // A failed config fetch changes nothing, and parked download reports stay until a later
        // success.
        if (ev.success) {
            // Reports parked while ServicePlus was not ready are resent here.
            // SavedDownloadReportListener removes an entry only after a successful report.
            SharedPreferences downloadPrefs = getSharedPreferences(downloadCompletePreferencesName, MODE_PRIVATE);
            for(String key: downloadPrefs.getAll().keySet()) {
                try {
                    // Keys are issue ids as text. A stored mib id of 0 is treated as absent and
                    // not reported.
                    long iId = Integer.valueOf(key).intValue();
                    final int mibId = downloadPrefs.getInt(key, 0);
                    if (mibId != 0) {
                        ServicePlusManager.INSTANCE.reportDownloadComplete(iId, mibId, new SavedDownloadReportListener(this, key));
                    }
                } catch (IllegalStateException e) {
                    Logger.error(TAG, "Unable post download complete", e);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "Unable post download complete", e);
                }
            }
            // Each provider key present in the config becomes one session with its own fixed type
            // number, and all of them go to the tracker in one initialize call.
            AppConfig appConfig = ServicePlusManager.INSTANCE.appConfig;
            ArrayList<AnalyticsSession> sessions = new ArrayList<AnalyticsSession>();

            if (appConfig.getLocalyticsKey() != null) {
                AnalyticsSession session = new AnalyticsSession();
                session.type = 2;
                session.key = appConfig.getLocalyticsKey();
                sessions.add(session);
            }
            if (appConfig.getOmnitureKey() != null) {
                AnalyticsSession session = new AnalyticsSession();
                session.type = 4;
                session.key = appConfig.getOmnitureKey();
                session.trackingServer = appConfig.getOmnitureTrackingServer();
                sessions.add(session);
            }
            if (appConfig.getFlurryKey() != null) {
                AnalyticsSession session = new AnalyticsSession();
                session.type = 3;
                session.key = appConfig.getFlurryKey();
                sessions.add(session);

            }
            if (appConfig.getGoogleAnalyticsKey() != null) {
                AnalyticsSession session = new AnalyticsSession();
                session.type = 1;
                session.key = appConfig.getGoogleAnalyticsKey();
                sessions.add(session);
            }
            AnalyticsTracker.getInstance().initialize(this, sessions);

            SharedPreferences incPrefs = getSharedPreferences(inclusiveIssuePreferencesName, Context.MODE_PRIVATE);
            // The prompt needs a nonzero inclusive issue id, both block flags false and the
            // first-time key still true. The key is written false before the dialog shows, so it
            // appears at most once even if dismissed.
            if (appConfig.getInclusiveIssueId() != 0 && ! inclusiveIssueBlocked && ! inclusiveIssueSuppressed && incPrefs.getBoolean(inclusiveIssueFirstKey, true)) {
                incPrefs.edit().putBoolean(inclusiveIssueFirstKey, false).apply();
                DialogInterface.OnClickListener dialogClickListener = new InclusiveIssueDialogListener(this, appConfig);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.inclusive_issue_download_dialog_title);
                builder.setMessage(R.string.inclusive_issue_download_dialog_text);
                builder.setPositiveButton(getString(R.string.dialog_button_YES), dialogClickListener);
                builder.setNegativeButton(getString(R.string.dialog_button_NO), dialogClickListener);
                builder.show();
            }
            // Stored statically before the menu is rebuilt just below.
            subscriptionApiEnabled = appConfig.isSubscriptionApiEnabled();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment leftMenu = new SlidingMenuFragment();
            transaction.replace(R.id.menu_fragment, leftMenu);
            // commitAllowingStateLoss lets the menu be replaced even after state has been saved,
            // where commit would throw IllegalStateException.
            transaction.commitAllowingStateLoss();

            if (shareMenuItem != null) {
                boolean sharingEnabled = appConfig.isSharingEnabled();
                // The menu is invalidated only when visibility actually changes, which avoids
                // needless rebuilds.
                if (sharingEnabled != shareMenuItem.isVisible()) {
                    shareMenuItem.setVisible(sharingEnabled);
                    invalidateOptionsMenu();
                }
            }
        }
    }

    public void onEventMainThread(final SubscriptionPopupEvent ev) {
        // The popup is shown as a dialog fragment under the tag "SubscriptionsPopup".
        SubscriptionsFragment.newInstance().show(getSupportFragmentManager(), "SubscriptionsPopup");
    }

    /**
     * Runs on an EventBus background thread, and only a result of 1 with a known currency code is
     * logged.
     */
    public void onEventBackgroundThread(final ProductPurchasedEvent ev) {
        if (ev.mResult == 1) {
            if (ev.mProduct != null && ev.mProduct.currencyCode != null) {
                String id = ev.mProduct.sku;
                String currencyCode = ev.mProduct.currencyCode;
                // The price is converted from micros, so 4990000 micros gives 4.99.
                String priceStr = String.valueOf(ev.mProduct.priceMicros / 1000000f);
                // Appboy gets the purchase only when appboyEnabled. The analytics event is posted
                // either way.
                if (appboyEnabled) {
                    BigDecimal price = BigDecimal.valueOf(ev.mProduct.priceMicros / 1000000f);
                    Appboy.getInstance(this).logPurchase(id, currencyCode, price);
                }
                AnalyticsEvent analEvent = new AnalyticsEvent();
                analEvent.mEventDescription = "Item purchased";

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("issue", ev.mProduct.title);
                params.put("price", priceStr);
                params.put("currency", ev.mProduct.currencyCode);
                analEvent.mParameters = params;
                EventBus.getDefault().post(analEvent);
            }
        }
    }

    public void onEvent(DecompressIssueEvent ev) {
        // Nothing is decompressed when no decompressor has been set.
        if (decompressor != null) {
            decompressor.decompress(ev.mMIBFilePath, ev.mDestinationDirectory, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results go to the StoreManager first, and super still receives every result
        // afterwards.
        if (BillingHelper.getInstance().isBillingAvailable()) {
            StoreManager storeManager = BillingHelper.storeManager;
            storeManager.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Fragment menuFragment;
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            menuFragment = fm.findFragmentById(
                    R.id.menu_fragment);

                if (menuFragment != null) {
	                // A fragment that is being removed is skipped, so the badge is not updated on
	                // a menu that is leaving.
	                if (! ((SlidingMenuFragment) menuFragment).isRemoving()) {
                            ((SlidingMenuFragment) menuFragment).updateBadge();
		                }
	            }
        }
    }
}
