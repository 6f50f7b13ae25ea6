/*
 * These tests run SingleIssueActivity under Robolectric for each edition path and observe its
 * dialogs, fragments and toasts. Static flags on WhiteLabelActivity select that path and are
 * cleared after each test. Setup runs the application's onCreate again with ServicePlusManager
 * marked uninitialized, and registers the test to count DecompressEvent starts. A LicenseChecker
 * shadow captures the app's own SingleIssueDownloadListener, so that a test can grant the licence
 * by calling allow itself. Any other licence callback passes through the real checkAccess by way
 * of a reflector.
 */
package com.alvavex.svenbenny.whitelabelapplication.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.alvavex.svenbenny.applib.views.HorizontalProgressDialog;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.SingleIssueActivity;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import woodland.exploremore.R;

/**
 * Issue 10: the single-issue edition. The test build has the main edition's resources, so a test
 * sets the static flag that the edition's bool sets (is_single_issue_app_amazon gives
 * inclusiveIssueSuppressed, is_single_issue_app_google inclusiveIssueBlocked).
 */
@RunWith(RobolectricTestRunner.class)
public class SingleIssueTest {

    /** Keeps the app's own licence check (its SingleIssueDownloadListener) for the test to answer; other checks run as the stand-in does. */
    @Implements(LicenseChecker.class)
    public static class ShadowLicenseChecker {
        /**
         * Static because Robolectric creates shadow instances itself; it holds the last listener
         * captured, for the test to read.
         */
        static SingleIssueDownloadListener listener;
        @RealObject
        LicenseChecker real;

        @Implementation
        protected void checkAccess(LicenseCheckerCallback callback) {
            // Only the app's listener is held back; the check never runs for it, so nothing
            // answers it until the test does.
            if (callback instanceof SingleIssueDownloadListener) {
                listener = (SingleIssueDownloadListener) callback;
            } else {
                // The reflector's Direct method calls the real, unshadowed checkAccess; calling
                // real.checkAccess would enter this shadow again.
                reflector(Checker.class, real).checkAccess(callback);
            }
        }
    }

    /**
     * Gives the reflector access to LicenseChecker's own checkAccess implementation.
     */
    @ForType(LicenseChecker.class)
    interface Checker {
        @Direct
        void checkAccess(LicenseCheckerCallback callback);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts started unpackings; entries keeps the entry count of the latest start.
     */
    private int decompressions;
    private long entries;

    public void onEvent(DecompressEvent e) {
        // Only start events count, so the later done event of each unpacking is not counted twice.
        if (e.isStarted) {
            decompressions++;
            entries = e.mNumOfEntries;
        }
    }

    @Before
    public void setUp() {
        // the manager is a static: its folders are set again for this test's application
        ServicePlusManager.INSTANCE.initialized = false;
        // Runs the app's start-up again, which sets the manager's folders for this test's
        // application.
        app.onCreate();
        // Registered after onCreate, so only unpackings started by the activity are counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The flags are static, so clearing them keeps one test's edition from reaching the next.
        WhiteLabelActivity.inclusiveIssueBlocked = false;
        WhiteLabelActivity.inclusiveIssueSuppressed = false;
        EventBus.getDefault().unregister(this);
    }

    /** Runs the main looper with its delayed tasks, and the background work, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds; each advances the looper clock by 200 ms and then sleeps 50 ms, so
        // the test waits about 5 s of real time and 20 s of looper time.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static ActivityController<SingleIssueActivity> start() throws Exception {
        final ActivityController<SingleIssueActivity> activity = Robolectric.buildActivity(SingleIssueActivity.class).setup();
        // setup has run the activity's start methods; the wait lasts until its unpacking is over.
        await(() -> !activity.get().decompressor.isRunning());
        return activity;
    }

    /** The path of the issue the activity shows, or null. */
    private static String shown(SingleIssueActivity activity) {
        final Fragment content = activity.getSupportFragmentManager().findFragmentByTag("content");
        // The fragment's MIBPath argument is made absolute so that it compares equal to
        // singleIssue().
        return content == null ? null : new File(content.getArguments().getString("MIBPath")).getAbsolutePath();
    }

    private String singleIssue() {
        return new File(ServicePlusManager.INSTANCE.singleIssueDirectory).getAbsolutePath();
    }

    /** The last dialog shown with this title. */
    private AlertDialog dialog(int title) {
        // The last match wins. If none matches, found stays null and the isShowing call throws,
        // which fails the test.
        AlertDialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // getTitle returns a CharSequence, so it is turned into a String before comparing.
            if (shown instanceof AlertDialog && app.getString(title).equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                found = (AlertDialog) shown;
            }
        }
        assertTrue(found.isShowing());
        return found;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the button's handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 1: the bundled issue is copied and unpacked with its progress dialog, then opened; a second start just opens it. */
    @Test
    public void amazonStartUnpacksTheBundledIssueOnceAndOpensIt() throws Exception {
        // Takes the path in which the bundled issue is unpacked without a licence or a download.
        WhiteLabelActivity.inclusiveIssueSuppressed = true;
        final ActivityController<SingleIssueActivity> first = start();
        // Waits until the content fragment shows the single-issue folder.
        await(() -> singleIssue().equals(shown(first.get())));
        assertTrue(new File(singleIssue(), "issue.xml").exists());
        // the demo issue's dialog, then the bundled one's, each closed when done
        final List<ProgressDialog> progress = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                progress.add((ProgressDialog) shown);
                assertFalse(shown.isShowing());
            }
        }
        // Two progress dialogs, for the demo issue and then the bundled one, and both must already
        // be closed.
        assertEquals(2, progress.size());
        // The second dialog's maximum must equal the entry count of the last start event.
        assertEquals(entries, progress.get(1).getMax());
        assertEquals(2, decompressions);
        first.pause().stop().destroy();

        final ActivityController<SingleIssueActivity> second = start();
        assertEquals(singleIssue(), shown(second.get()));
        // The count stays at 2, so the second start opened the folder without unpacking it again.
        assertEquals(2, decompressions);
        second.pause().stop().destroy();
    }

    /** An unpacking whose start follows the end of the last one right away shows its own dialog. */
    @Test
    public void unpackingRightAfterTheLastOneShowsItsDialog() throws Exception {
        final ActivityController<SingleIssueActivity> activity = start();
        final String demo = activity.get().getDemoIssuePath();
        // Starts a demo unpacking and idles, so its dialog is shown.
        EventBus.getDefault().post(unpacking(demo, true, false, 3));
        shadowOf(Looper.getMainLooper()).idle();
        // The demo's end and the next start are posted with no idle between them, so both are
        // handled in the same looper pass.
        EventBus.getDefault().post(unpacking(demo, false, true, 3));
        EventBus.getDefault().post(unpacking(singleIssue(), true, false, 5));
        shadowOf(Looper.getMainLooper()).idle();
        final ProgressDialog progress = (ProgressDialog) ((DialogFragment) activity.get()
                .getSupportFragmentManager().findFragmentByTag("decompress_progress")).getDialog();
        assertTrue(progress.isShowing());
        // The maximum is the new unpacking's entry count of 5, not the demo's 3.
        assertEquals(5, progress.getMax());
        activity.pause().stop().destroy();
    }

    private static DecompressEvent unpacking(String path, boolean started, boolean done, int entries) {
        final DecompressEvent event = new DecompressEvent();
        event.isStarted = started;
        event.isDone = done;
        // result follows done, so every finished unpacking is reported as successful.
        event.result = done;
        event.mNumOfEntries = entries;
        event.mDecompressPath = path;
        // Its MIB path is the folder path with ".mib" added.
        event.mMIBPath = path + ".mib";
        return event;
    }

    /** Job 2: offline with no expansion file, the no-internet dialog alone shows and OK finishes; online, the refused licence ends at its message. */
    @Test
    public void googleStartEndsOfflineAtOkAndOnlineAtTheRefusedLicence() throws Exception {
        WhiteLabelActivity.inclusiveIssueBlocked = true;
        final ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so that it can be restored for the online part.
        final NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the activity takes its offline path.
        shadowOf(network).setActiveNetworkInfo(null);
        final ActivityController<SingleIssueActivity> offline = start();
        final AlertDialog noInternet = dialog(R.string.single_issue_no_internet_title);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Only the no-internet dialog may still be showing; every other dialog shown must be
            // closed.
            assertEquals(shown == noInternet, shown.isShowing());
        }
        // The neutral button is the dialog's OK, and pressing it finishes the activity.
        click(noInternet, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(offline.get().isFinishing());
        offline.pause().stop().destroy();

        shadowOf(network).setActiveNetworkInfo(connected);
        final ActivityController<SingleIssueActivity> online = start();
        // the stand-in refuses (dontAllow): the licence-failed message, nothing opens, the activity ends
        await(() -> online.get().isFinishing());
        assertEquals(app.getString(R.string.single_issue_license_app_fail), ShadowToast.getTextOfLatestToast());
        // The single-issue folder is never created when the licence is refused.
        assertFalse(new File(singleIssue()).exists());
        online.pause().stop().destroy();
    }

    /** Job 3, behind the licence: a missing expansion file is downloaded through ExpansionService, a failure deletes it, a valid one opens. */
    @Test
    @Config(shadows = ShadowLicenseChecker.class, instrumentedPackages = "com.google.android.vending.licensing")
    public void allowedGoogleStartDownloadsOrUnpacksTheExpansionFile() throws Exception {
        WhiteLabelActivity.inclusiveIssueBlocked = true;
        final ActivityController<SingleIssueActivity> activity = start();
        // The demo asset serves as a valid archive to place at the expansion path.
        final byte[] archive = Files.readAllBytes(Paths.get("src/main/assets/demo/demo_1024_768_160.mib"));
        final File expansion = new File(SingleIssueFiles.getExpansionFilePath(app));
        // The overridden policy names the expected expansion file and gives the archive's length
        // as its size, so the listener checks that file at that size.
        final APKExpansionPolicy named = new APKExpansionPolicy(app, null) {
            @Override
            public String getExpansionFileName(int index) {
                return expansion.getName();
            }

            @Override
            public long getExpansionFileSize(int index) {
                return archive.length;
            }
        };
        // Captured by the shadow while the activity started.
        final SingleIssueDownloadListener listener = ShadowLicenseChecker.listener;
        // A new listener with the same editor and callback but the overridden policy is granted
        // index 0, as if the licence had been allowed.
        new SingleIssueDownloadListener(named, listener.editor, listener.callback).allow(0);
        shadowOf(Looper.getMainLooper()).idle();

        final ExpansionService service = Robolectric.buildService(ExpansionService.class).create().get();
        // Binding to ExpansionService hands the activity this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExpansionService.class), service.onBind(null));
        // The download dialog's positive button starts the download service.
        click(dialog(R.string.single_issue_download_dialog_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ExpansionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        final HorizontalProgressDialog progress = (HorizontalProgressDialog) ((DialogFragment) activity.get()
                .getSupportFragmentManager().findFragmentByTag("single_issue_download_progress")).getDialog();
        assertTrue(progress.isShowing());
        // The progress dialog's maximum is the expected file size in bytes.
        assertEquals(archive.length, progress.getMax());
        final DownloadProgressInfo info = new DownloadProgressInfo();
        info.mOverallProgress = 100;
        activity.get().onDownloadProgress(info);
        // A progress report of 100 overall moves the dialog to 100.
        assertEquals(100, progress.getProgress());

        // 100 zero bytes make an invalid expansion file.
        FileUtils.writeByteArrayToFile(expansion, new byte[100]);
        service.onStartCommand(null, 0, 1); // the stand-in's own licence check refuses
        shadowOf(Looper.getMainLooper()).idle();
        // The failed run deletes the file and shows the download-failed message.
        assertFalse(expansion.exists());
        assertEquals(app.getString(R.string.single_issue_download_failed), ShadowToast.getTextOfLatestToast());

        FileUtils.writeByteArrayToFile(expansion, archive);
        // With a valid archive in place, allowing the licence again unpacks the archive and opens
        // it.
        new SingleIssueDownloadListener(named, listener.editor, listener.callback).allow(0);
        await(() -> singleIssue().equals(shown(activity.get())));
        assertTrue(new File(singleIssue(), "issue.xml").exists());
        activity.pause().stop().destroy();
    }
}
