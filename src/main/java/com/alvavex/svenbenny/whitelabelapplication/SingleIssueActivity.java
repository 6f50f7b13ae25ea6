/*
 * Shows one bundled issue, which comes either from a Play expansion file or from an app asset,
 * depending on two resource flags. In the expansion case, onCreate runs a Play license check. Its
 * callback either unpacks an expansion file that is already valid, or asks the user to download
 * it, then starts the downloader service and shows a progress dialog. The service reports back
 * through the IDownloaderClient methods, and a completed download is unpacked. DecompressEvent
 * handling drives the unpack dialog. When the demo issue finishes, it starts the full unpack after
 * 1000 ms; any other path is opened on success or cleaned up on failure.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.alvavex.svenbenny.applib.fragments.DecompressProgressFragment;
import com.alvavex.svenbenny.applib.fragments.HolderFragment;
import com.alvavex.svenbenny.applib.network.NetworkUtils;
import com.alvavex.svenbenny.applib.views.HorizontalProgressDialog;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.expansion.DownloadCallback;
import com.alvavex.svenbenny.whitelabelapplication.expansion.ExpansionService;
import com.alvavex.svenbenny.whitelabelapplication.expansion.SingleIssueDownloadDialog;
import com.alvavex.svenbenny.whitelabelapplication.expansion.SingleIssueFiles;
import com.alvavex.svenbenny.whitelabelapplication.expansion.SingleIssueDownloadListener;

import java.io.File;
import java.io.IOException;

import woodland.exploremore.R;

/**
 * Implements IDownloaderClient so the expansion downloader service can report its connection,
 * state changes and progress to this activity.
 */
public class SingleIssueActivity extends WhiteLabelActivity implements
        IDownloaderClient {
    static final String TAG = SingleIssueActivity.class.getSimpleName();

    /**
     * Kept in the HolderFragment tagged "downloader_client_stub" so that it outlives a recreated
     * activity. It stays null until the download branch creates it, which is why onResume and
     * onStop check it.
     */
    IStub downloaderClientStub;
    
    /**
     * Non-null once onCreate has run: either the fragment the manager restored under
     * "decompress_progress", or a fresh instance.
     */
    private DecompressProgressFragment decompressProgress;
    /**
     * handles all operations between our service and this activity
     */
    private IDownloaderService downloaderService;
    /**
     * Only set in the expansion path of onCreate, and null otherwise, so onStart,
     * onDownloadStateChanged and onDownloadProgress all check it first.
     */
    SingleIssueDownloadDialog singleIssueProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both flags can be set at once. In onEventMainThread the expansion flag is tested first,
        // so it then wins over the asset flag.
        if (getResources().getBoolean(R.bool.is_single_issue_app_google)) {
            inclusiveIssueBlocked = true;
        }
        if (getResources().getBoolean(R.bool.is_single_issue_app_amazon)) {
            inclusiveIssueSuppressed = true;
        }

        SharedPreferences storageInfos = getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", MODE_PRIVATE);
        String previousDownload = storageInfos.getString("issue", null);
        // Rewrites the stored "issue" path when nothing is stored yet, or when it differs from
        // ServicePlusManager.INSTANCE.singleIssueDirectory. This happens before super.onCreate
        // runs.
        if (previousDownload == null || !previousDownload.equals(ServicePlusManager.INSTANCE.singleIssueDirectory)) {
            /**
             * use internal storage if external storage is not available
             */
            String basePath;
            // Example: with external storage mounted, the path becomes the app's external
            // Downloads directory followed by "/my_single_issue/"; otherwise the app's internal
            // files directory is used with the same suffix.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                basePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/my_single_issue" + File.separator;
            } else {
                basePath = getFilesDir() + "/my_single_issue" + File.separator;
            }

            // commit() writes synchronously, so the new path is stored before super.onCreate is
            // called.
            storageInfos.edit().putString("issue", basePath).commit();
        }

        super.onCreate(savedInstanceState);

        /**
         * use the brand color as window background
         */
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.brand_color)));

        // After a configuration change, the fragment manager hands back the dialog fragment it
        // restored under this tag, so progress stays on the same dialog instead of a second one
        // being created.
        decompressProgress = (DecompressProgressFragment) getSupportFragmentManager().findFragmentByTag("decompress_progress");
        if (decompressProgress == null) {
            decompressProgress = new DecompressProgressFragment();
        }

        if (inclusiveIssueBlocked) {
            // Without a valid expansion file and without a network connection, nothing can be
            // unpacked. The only way out is the OK button, which finishes the activity.
            if (inclusiveIssueBlocked && !SingleIssueFiles.isExpansionValid(this) && !NetworkUtils.isConnected(this)) {
                // no expansion file and no connection to download it
                DialogInterface.OnClickListener noInternetListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_NEUTRAL:
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                };
                AlertDialog.Builder noInternetAlert = new AlertDialog.Builder(this);
                noInternetAlert.setTitle(R.string.single_issue_no_internet_title);
                noInternetAlert.setMessage(R.string.single_issue_no_internet_message);
                noInternetAlert.setNeutralButton(R.string.dialog_button_OK, noInternetListener);
                // Not cancelable, so the back key can't close the dialog and leave a screen with
                // no content.
                noInternetAlert.setCancelable(false);
                noInternetAlert.show();
            } else {
                // blocking approach
                /**
                 * presetup downloader service
                 */
                downloaderClientStub = (IStub) HolderFragment.findOrCreate(getSupportFragmentManager(), "downloader_client_stub").value;

                singleIssueProgress = (SingleIssueDownloadDialog) getSupportFragmentManager()
                        .findFragmentByTag("single_issue_download_progress");
                // Reuses the download dialog restored under this tag, and creates a new one only
                // when none exists.
                if (singleIssueProgress == null) {
                    singleIssueProgress = new SingleIssueDownloadDialog();
                }

                DownloadCallback licenseCallback = new DownloadCallback() {
                    @Override
                    public void onResult(int result) {
                        // Result 2 is treated as fatal: the code shows a long toast, logs the
                        // error and finishes. Any other result goes on to check the expansion
                        // file.
                        if (result == 2) {
                            Toast.makeText(getApplicationContext(), R.string.single_issue_license_app_fail,
                                    Toast.LENGTH_LONG).show();
                            Logger.error(TAG, "License Check returned Application error.. Fatal.");
                            finish();
                        } else if (SingleIssueFiles.isExpansionValid(getApplicationContext())) {
                            /*
                             * Expansion file is valid, proceed
                             */
                            // check if issue has been installed before
                            File issueFile = new File(ServicePlusManager.INSTANCE.singleIssueDirectory);
                            // Unpacks only when the issue directory is missing, is not a
                            // directory, or has no files; an issue that was installed earlier is
                            // left as it is.
                            if (!issueFile.exists() || !issueFile.isDirectory()
                                    || issueFile.listFiles().length == 0) {
                                /**
                                 * decompress the issue
                                 */
                                if (decompressor != null) {
                                    // Skips the call while an unpack is already running, so a
                                    // repeated license callback can't start a second unpack into
                                    // the same directory.
                                    if (!decompressor.isRunning()) {
                                        decompressor.decompress(SingleIssueFiles.getExpansionFilePath(SingleIssueActivity.this), ServicePlusManager.INSTANCE.singleIssueDirectory,
                                                false);
                                    }
                                }
                            }
                        } else {
                            final SingleIssueActivity me = SingleIssueActivity.this;
                            // Locks the screen to portrait for the download.
                            // onDownloadStateChanged sets the orientation back to unspecified on
                            // completion or failure.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                    switch (button) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Intent intentToLaunchThisActivityFromNotification = new Intent(me, me.getClass());
                                            // NEW_TASK with CLEAR_TOP makes a tap on the
                                            // notification bring back this activity and drop
                                            // anything stacked above it. FLAG_UPDATE_CURRENT
                                            // reuses a matching PendingIntent and replaces its
                                            // extras.
                                            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            PendingIntent pendingIntent = PendingIntent.getActivity(me, 0,
                                                    intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

                                            // Build PendingIntent used to
                                            // open this application from
                                            // Notifications
                                            // Request to start the download
                                            int startResult;
                                            try {
                                                // In the downloader library, 0 means no download is
                                                // needed. The caught NameNotFoundException is mapped
                                                // to 0 as well, so neither case connects a stub or
                                                // shows the progress dialog.
                                                startResult = DownloaderService.startDownloadServiceIfRequired(me, pendingIntent, ExpansionService.class);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                Logger.error(TAG,
                                                        "Can't find our own package name.. Something has gone seriously wrong here.");
                                                e.printStackTrace();
                                                startResult = 0;
                                            }
                                            if (startResult != 0) {
                                                // create or reuse the downloader client stub
                                                HolderFragment holder = HolderFragment.findOrCreate(getSupportFragmentManager(),
                                                        "downloader_client_stub");
                                                // Prefers a stub kept from an earlier instance, so a
                                                // recreated activity keeps receiving updates for the
                                                // download that is already running.
                                                downloaderClientStub = (IStub) holder.value;
                                                if (downloaderClientStub == null) {
                                                    // create a new client stub
                                                    downloaderClientStub = DownloaderClientMarshaller.CreateStub(me, ExpansionService.class);
                                                    // Stored in the holder so that the next instance
                                                    // finds the stub instead of creating another one.
                                                    holder.value = downloaderClientStub;
                                                }
                                                if (downloaderClientStub != null) {
                                                    // Connecting makes the service call back through
                                                    // onServiceConnected; onStop later disconnects, and
                                                    // onResume connects again.
                                                    downloaderClientStub.connect(me);
                                                }
                                                if (singleIssueProgress != null) {
                                                    // Skipped when the dialog is already added, for
                                                    // example when it was restored by tag, so it is
                                                    // never shown twice.
                                                    if (!singleIssueProgress.isAdded()) {
                                                        Bundle args = new Bundle();
                                                        // The expansion size in bytes, cast to int, becomes
                                                        // the dialog's max; onDownloadProgress also casts
                                                        // the overall progress to int on the same scale.
                                                        args.putInt(
                                                                "max",
                                                                (int) SingleIssueFiles.getExpansionFileSize(me));
                                                        singleIssueProgress.setArguments(args);
                                                        singleIssueProgress
                                                                .show(getSupportFragmentManager(),
                                                                        "single_issue_download_progress");
                                                    }
                                                }
                                            }
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // call finish() on this class
                                            me.finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            String buttonText = me.getString(R.string.single_issue_download_dialog_text);
                            AlertDialog.Builder alert = new AlertDialog.Builder(me);
                            alert.setTitle(R.string.single_issue_download_dialog_title);
                            // The size is turned into whole megabytes by integer division. For
                            // example, 157286400 bytes / 1048576 = 150, and that number fills the
                            // resource's format string.
                            alert.setMessage(String.format(buttonText,
                                    SingleIssueFiles.getExpansionFileSize(me) / 1048576L));
                            alert.setPositiveButton(me.getString(R.string.dialog_button_YES), downloadListener);
                            alert.setNegativeButton(me.getString(R.string.single_issue_download_dialog_negative_button), downloadListener);
                            // The user has to press Yes to download or the negative button to
                            // finish; the back key can't dismiss the question.
                            alert.setCancelable(false);
                            alert.show();

                        }
                    }
                };

                /**
                 * The LicenseChecker uses our salt mechanism to encrypt the responses from
                 * Google play
                 */
                String deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The preferences editor for "Single_issue_file" goes to
                // SingleIssueDownloadListener together with the policy and the callback.
                SharedPreferences.Editor editor = getSharedPreferences("Single_issue_file", 0).edit();

                // From onCreate, downloads and decompression start only inside licenseCallback,
                // which is handed to SingleIssueDownloadListener here.
                APKExpansionPolicy checker = new APKExpansionPolicy(
                        this, new AESObfuscator(ExpansionService.SALT,
                        getPackageName(), deviceId));

                /**
                 * request the Licence from GooglePlay
                 */
                new LicenseChecker(this, checker, getResources()
                        .getString(R.string.brand_google_public_key)).checkAccess(new SingleIssueDownloadListener(checker,
                        editor, licenseCallback));

            }
        }
    }
    
 // ---------------------------------------------------------------------
    // Activity methods

    @Override
    protected void onStart() {
        // Runs before super.onStart. A decompress dialog still showing after the decompressor
        // stopped, and a download dialog still showing once the expansion file is valid, both get
        // dismissAllowingStateLoss().
        if (inclusiveIssueBlocked) {
            // dismissAllowingStateLoss closes a dialog even after the activity's state has been
            // saved, where a plain dismiss would throw an IllegalStateException.
            if (decompressProgress != null) {
                if (decompressProgress.getDialog() != null) {
                    if (decompressProgress.getDialog().isShowing() && !decompressor.isRunning()) {
                        decompressProgress.dismissAllowingStateLoss();
                    }
                }
            }
            
            if (singleIssueProgress != null) {
                if (singleIssueProgress.getDialog() != null) {
                    if (singleIssueProgress.getDialog().isShowing()) {
                        // The download dialog is closed only once the expansion file checks as
                        // valid; while a download is still unfinished, it stays open.
                        if (SingleIssueFiles.isExpansionValid(this)) {
                            singleIssueProgress.dismissAllowingStateLoss();
                        }
                    }
                }
            }
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Reconnects each time the activity comes to the front, matching the disconnect in onStop,
        // so service messages reach the activity only while it is between onResume and onStop.
        if (downloaderClientStub != null) {
            downloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (downloaderClientStub != null) {
            downloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    // ---------------------------------------------------------------------
    // EventBus methods

    @Override
    public void onEventMainThread(DecompressEvent event) {
        if (event.isStarted) {
            Bundle args = new Bundle();
            // The dialog's max is the archive's entry count, cast to int; progress events later
            // set the position on that scale.
            args.putInt("max", (int) event.mNumOfEntries);
            decompressProgress.setArguments(args);
            decompressProgress.show(getSupportFragmentManager(), "decompress_progress");
        } else if (event.isDone) {
            // Whatever was unpacked, its dialog closes, and its removal runs at once, so the next
            // unpacking, even one whose start event follows right away, shows it afresh.
            if (decompressProgress != null) {
                if (decompressProgress.isAdded()) {
                    decompressProgress.dismiss();
                } else {
                    try {
                        decompressProgress.dismissAllowingStateLoss();
                    } catch (NullPointerException e) {

                    }
                }
                getSupportFragmentManager().executePendingTransactions();

            }
            // A finished demo issue is not opened here; its completion starts the unpack of the
            // full issue instead.
            if (event.mDecompressPath.equals(getDemoIssuePath())) {
                /**
                 * Once the demo issue is decompressed, decompress the expansion file
                 * if the app uses the Google Store
                 */
                if (inclusiveIssueBlocked) {
                    if (SingleIssueFiles.isExpansionValid(this)) {
                        final String filePath = SingleIssueFiles.getExpansionFilePath(this);
                        // The Handler is created inside onEventMainThread, so the runnable runs on
                        // the main looper 1000 ms after the demo unpack ends.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                decompressor.decompress(filePath, ServicePlusManager.INSTANCE.singleIssueDirectory,
                                        false);
                            }
                        }, 1000);
                    }
                    /**
                     * Otherwise the single issue comes from an asset file
                     */
                } else if (inclusiveIssueSuppressed) {
                    // check if there is an asset file
                    final String singleIssueMibAsset = SingleIssueFiles.getSingleIssueAssetPath(this);
                    if (singleIssueMibAsset != null) {
                        try {
                            // If the copy fails, the error is only logged, and the unpack of the
                            // copied path is still scheduled.
                            copyAssetToFiles(singleIssueMibAsset);
                        } catch (IOException e) {
                            Logger.error(TAG,
                                    "Unrecoverable error, failed to copy singleIssueMib");
                            e.printStackTrace();
                        }

                        // The asset is expected under the same file name directly in the app's
                        // internal files directory.
                        final String assetPath = getFilesDir() + File.separator + singleIssueMibAsset;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                decompressor.decompress(assetPath, ServicePlusManager.INSTANCE.singleIssueDirectory,
                                        true);
                            }
                        }, 1000);
                    } else {
                        // When there is no asset, the activity cannot show anything, so it shows a
                        // toast and finishes.
                        Toast.makeText(this, R.string.single_issue_amazon_mib_missing, Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                }

            } else {
                if (event.result) {
                    // Any unpack other than the demo one that succeeds opens the issue from its
                    // first page at the unpacked path.
                    openIssueFromStart(event.mDecompressPath);
                } else {
                    Logger.error(TAG, "Failed to decompress singleIssue - no recovery");
                    // Deletes the expansion file only in the expansion case. Both cases then
                    // delete the whole issue directory, so the next start sees an empty directory.
                    if (inclusiveIssueBlocked) {
                        String expansionFilePath = SingleIssueFiles.getExpansionFilePath(this);
                        File zipFile = new File(expansionFilePath);
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    }
                    File issueDir = new File(ServicePlusManager.INSTANCE.singleIssueDirectory);
                    deleteRecursive(issueDir);
                    Toast.makeText(this, R.string.single_issue_decompress_failed, Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }
        } else {
            // An event that is neither a start nor a finish carries progress for the dialog.
            if (decompressProgress != null) {
                if (decompressProgress.isAdded()) {
                    // Progress is applied only while isAdded() is true and getDialog() holds a
                    // dialog.
                    ProgressDialog progressDialog = (ProgressDialog) decompressProgress.getDialog();
                    if (progressDialog != null) {
                        progressDialog.setProgress(event.mProgress);
                    }
                }
            }
        }
    }

    /**
     * Deletes depth-first, children before the directory itself, because File.delete fails on a
     * directory that is not empty. Only the top-level delete result is returned; failures on
     * children are ignored.
     */
    private boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }

        return file.delete();
    }

    // ---------------------------------------------------------------------
    // IDownloaderClient methods
    @Override
    public void onServiceConnected(Messenger m) {
        // Builds a proxy around the service's Messenger, then passes it this stub's Messenger so
        // the service can send state and progress back to this client.
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        downloaderService.onClientUpdated(downloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // check for state completed and failed states
        switch (newState) {
            // Marked as the completed state: when the file checks as valid, the download dialog
            // closes and the file is unpacked. If the file is not valid, only the orientation is
            // unlocked.
            case 5:
                // completed
                if (SingleIssueFiles.isExpansionValid(this)) {
                    if (singleIssueProgress != null) {
                        try {
                            singleIssueProgress.dismissAllowingStateLoss();
                        } catch (NullPointerException e) {
                            // ignore
                        }
                    }
                    decompressor.decompress(SingleIssueFiles.getExpansionFilePath(this),
                            ServicePlusManager.INSTANCE.singleIssueDirectory, false);

                }
                // Undoes the portrait lock set before the download started.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            // The states marked as failed delete any partial expansion file and show a short
            // toast.
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // failed
                File zipFile = new File(SingleIssueFiles.getExpansionFilePath(this));
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                Toast.makeText(this, R.string.single_issue_download_failed, Toast.LENGTH_SHORT).show();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            default:
                break;
        }

    }
    
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Ignored until singleIssueProgress exists and its getDialog() holds a dialog; the progress
        // value is cast to int.
        if (singleIssueProgress != null) {
            HorizontalProgressDialog progressDialog = (HorizontalProgressDialog) singleIssueProgress.getDialog();
            if (progressDialog != null) {
                progressDialog.updateProgress((int) progress.mOverallProgress);
            }
        }
    }
    
    /**
     * Declared final, so no subclass can override it and skip clearing the brand-colour background
     * set in onCreate.
     */
    @Override
    protected final void openIssue(String path, int pagenumber) {
        //reset windows background
        getWindow().setBackgroundDrawable(null);
        super.openIssue(path, pagenumber);
    }
}
