/*
 * Drives a store item through its states and keeps each product's state, download id and progress
 * in shared preference files that every item view reads. bind restores or derives the state and
 * calls updateButtons, which sets every control's visibility for that state. startDownload
 * enqueues the file and setAndStoreState(2) persists the id; schedulePoll then runs a query task
 * each second, whose callbacks either poll again or report failure. Progress written to the
 * DownloadProgress file reaches updateProgress through downloadProgressListener, and decompress
 * events from the bus move the item through state 4 to 3.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;
import com.alvavex.svenbenny.applib.animation.ViewAnimations;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelApplication;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.DeleteIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

import java.io.File;

import woodland.exploremore.R;

/**
 * Store item view for one product. It keeps a state number per product in SharedPreferences, keyed
 * by productId, so the state outlives the view. Subclasses must inflate a layout that has the ids
 * looked up in onFinishInflate.
 */
public abstract class BaseProductItemView extends RelativeLayout implements
        View.OnAttachStateChangeListener, DownloadCallback {
    private static final String TAG = BaseProductItemView.class.getSimpleName();

    /**
     * -1 means nothing is enqueued; the cancel handler only removes ids above 0.
     */
    protected long downloadId = -1;

    /**
     * Obtained here; in this class only the cancel handler uses it, to remove a download, while
     * startDownload enqueues through ServicePlusManager's download manager.
     */
    protected DownloadManager downloadManager;
    /**
     * These views are found in onFinishInflate, so they stay null before inflation finishes and in
     * edit mode.
     */
    protected ImageView thumbnail;
    protected Button purchaseButton;
    protected Button downloadButton;
    protected Button readButton;
    protected Button downloadCancelButton;
    protected FavoriteStarView favoriteButton;
    protected View badgeFrame;
    protected ProgressBar downloadProgress;
    protected ProgressBar decompressProgress;
    protected TextView downloadTextView;

    /**
     * Decimal text of product.id. It is the state key in itemStatePrefs and the prefix of every
     * per-product key, for example "42_downloadID" or "42_downloadProgress" for product 42.
     */
    protected String productId;
    // 0 not purchased, 1 ready for download, 2 downloading, 3 downloaded, 4 decompressing
    protected int state;
    /**
     * Once true, onInterceptTouchEvent takes every touch from the children. Only hideReadButton
     * sets it, and nothing here clears it.
     */
    protected boolean touchBlocked = false;
    /**
     * Set when a poll is asked for before the view has a Handler; onViewAttachedToWindow then
     * schedules it.
     */
    protected boolean pendingPoll = false;
    /**
     * The query task in flight; each poll replaces it, and bind cancels it when the view is
     * rebound.
     */
    protected DownloadProgressTask downloadTask;

    /**
     * The preference files are opened by name, so every item view shares them and sees the others'
     * writes through its listeners; a write made by one view for a product thus updates the other
     * attached views of that product.
     */
    public BaseProductItemView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);

        // In edit mode (layout preview) no preferences, listeners or download manager are set up,
        // so those fields stay null there.
        if (!isInEditMode()) {
            // Listening to its own attach state is what runs onViewAttachedToWindow and
            // onViewDetachedFromWindow.
            addOnAttachStateChangeListener(this);
            downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            itemStatePrefs = context.getSharedPreferences(
                    "AlvaVexStoreItemViewStates",
                    Context.MODE_PRIVATE);
            downloadPrefs = context.getSharedPreferences(
                    "DownloadProgress",
                    Context.MODE_PRIVATE);
            unreadPrefs = context.getSharedPreferences(
                    "UnreadIssues",
                    Context.MODE_PRIVATE);
            badgePrefs = context.getSharedPreferences(
                    "Badge New",
                    Context.MODE_PRIVATE);
            // onViewDetachedFromWindow unregisters them and onViewAttachedToWindow registers them
            // again, so a reattached view keeps reacting to preference changes and events.
            itemStatePrefs.registerOnSharedPreferenceChangeListener(itemStateListener);
            downloadPrefs.registerOnSharedPreferenceChangeListener(downloadProgressListener);
            badgePrefs.registerOnSharedPreferenceChangeListener(badgeListener);
            // registerSticky also hands over sticky events of the handled types at once, before
            // any bind; the handlers return early while product is null.
            EventBus.getDefault().registerSticky(this);
        }
    }


    /**
     * The constructor used by layout inflation; it passes defStyle 0.
     */
    public BaseProductItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * For code that builds the view directly; attrs is null.
     */
    public BaseProductItemView(Context context) {
        this(context, null, 0);
    }

    /**
     * Null until the first bind with a non-null info; updateButtons and the click handlers read it
     * without a check.
     */
    protected ProductInfo product;

    /**
     * A null info is ignored and the previous binding stays. Cancelling the old task stops a
     * pending result for the previous product from reaching this view's callback.
     */
    public void bind(ProductInfo info) {
        // A null info returns at once, before the old task is cancelled or any poll dropped.
        if (info == null)
            return;
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        // Drops a poll already queued for the previous product. A detached view has no handler and
        // so no queued poll, only a possible pendingPoll, which is cleared below.
        final Handler handler = getHandler();
        if (handler != null)
            handler.removeCallbacks(progressPoller);
        // Any poll deferred for the previous product is dropped.
        pendingPoll = false;
        // product and productId are set before any preference read below, because every key is
        // built from productId.
        product = info;
        productId = String.valueOf(product.id);
        // Type 1 products hide the favorite star. The star is null before inflation, so
        // onFinishInflate repeats this check.
        if (product.type == 1 && favoriteButton != null)
            favoriteButton.setVisibility(View.GONE);
        // A favorite lookup starts on every bind, including the rebinds caused by state writes.
        new FavoriteCheckTask(this).execute();
        // -1 means no stored state. The state is then derived from disk first, then the imported
        // flag, then entitlement. The derived value is not written back here.
        state = itemStatePrefs.getInt(productId, -1);
        if (state == -1) {
            // A file on disk wins over the imported and entitled flags.
            if (hasLocalFile())
                state = 3;
            else if (product.imported) {
                // An imported product with no local file gets a delete request and keeps state -1,
                // for which updateButtons sets no controls; nothing here changes the item
                // afterwards.
                EventBus.getDefault().post(new DeleteIssueEvent(product));
            } else if (product.entitled)
                state = 1;
            else
                state = 0;
        }

        if (badgeFrame != null) {
            // A missing badge flag reads as false, so the badge stays hidden until something
            // writes true for this id.
            badgeFrame.setVisibility(badgePrefs.getBoolean(String.valueOf(product.id), false) ? VISIBLE : GONE);
        }
        
        // A stored "downloading" state resumes polling with the saved id. Without an id, a file on
        // disk is taken as a finished download.
        if (state == 2) {
            // A missing stored id reads as 0 here, not the -1 used in memory.
            downloadId = itemStatePrefs.getLong(productId + "_downloadID", 0);
            if (downloadId != 0)
                schedulePoll();
            else if (hasLocalFile())
                setAndStoreState(3);
        } else if (state == 4) {
            // For state 4, a leftover archive issuesDirectory + id + ".mib" is decompressed again;
            // an extracted directory alone counts as downloaded; with neither, the item goes back
            // to ready for download.
            String dir = ServicePlusManager.INSTANCE.issuesDirectory;
            File tmpFile = new File(dir + String.valueOf(product.id) + ".mib");
            if (tmpFile.exists())
                EventBus.getDefault().post(new DecompressIssueEvent(tmpFile.getPath(), null));
            else if (new File(dir + String.valueOf(product.id)).exists())
                setAndStoreState(3);
            else
                setAndStoreState(1);
        }
        // Needs the child views from onFinishInflate; before that they are null.
        updateButtons();
    }

    /**
     * Sets and persists the state. 99 is not a real state: it clears the stored download
     * bookkeeping and stores 1, so setAndStoreState(99) leaves state == 1.
     */
    protected void setAndStoreState(int state) {
        // The field changes at once; the stored value follows through apply below.
        this.state = state;
        SharedPreferences.Editor stateEditor = itemStatePrefs.edit();
        // The bookkeeping spans two files, so two editors are needed.
        SharedPreferences.Editor progressEditor = downloadPrefs.edit();

        // Within this method only 99 removes the stored MibId; 0, 1 and 3 remove the download id
        // and progress but keep it, and state 4 has no case, so it writes only the state key. For
        // product 42, setAndStoreState(99) removes 42_downloadID and 42_MibId from one file and
        // 42_downloadSize and 42_downloadProgress from the other, then stores 1 under 42.
        switch (state) {
            case 99:
                stateEditor.remove(productId + "_downloadID");
                stateEditor.remove(productId + "_MibId");
                progressEditor.remove(productId + "_downloadSize");
                progressEditor.remove(productId + "_downloadProgress");
                this.state = 1;
                break;
            case 0:
            case 3:
            case 1:
                stateEditor.remove(productId + "_downloadID");
                progressEditor.remove(productId + "_downloadSize");
                progressEditor.remove(productId + "_downloadProgress");
                break;
            case 2:
                // Persists the current downloadId, so the id must be assigned before calling this
                // with 2, as startDownload does.
                stateEditor.putLong(productId + "_downloadID", downloadId);
                // Without a bound product only the download id is stored.
                if (product != null)
                    stateEditor.putInt(productId + "_MibId", product.mibId);
                break;
        }
        // Writing the productId key can trigger itemStateListener, which calls bind again. Both
        // editors apply asynchronously.
        stateEditor.putInt(productId, this.state).apply();
        progressEditor.apply();
    }

    protected final void clearBadge() {
        // Writes false rather than removing the key, so badgeListener hides the badge in every
        // attached view of this product.
        badgePrefs.edit().putBoolean(String.valueOf(product.id), false).apply();
    }

    /**
     * With no localPath, an extracted directory or a .mib archive named after productId counts.
     * With a localPath, that path or the archive counts.
     */
    private boolean hasLocalFile() {
        if (TextUtils.isEmpty(product.localPath)) {
            String dir = ServicePlusManager.INSTANCE.issuesDirectory;
            File tmpFile = new File(dir.concat(File.separator + productId)), tmpFile1 = new File(
                    dir.concat(File.separator + productId + ".mib"));
            return tmpFile.exists() || tmpFile1.exists();
        } else {
            File tmpFile = new File(product.localPath);
            String dir = ServicePlusManager.INSTANCE.issuesDirectory;
            File tmpFile1 = new File(
                    dir.concat(File.separator + productId + ".mib"));
            return tmpFile.exists() || tmpFile1.exists();
        }
    }

    /**
     * Each case sets every control's visibility, so states can follow each other in any order. A
     * state with no case, such as -1, only invalidates.
     */
    protected void updateButtons() {
        switch (state) {
            case 0:
                // Not purchased: only the purchase button shows, labelled with the product's
                // price.
                downloadTextView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                readButton.setVisibility(View.GONE);
                downloadCancelButton.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.INVISIBLE);
                downloadProgress.setProgress(0);
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseButton.setText(product.price);
                decompressProgress.setVisibility(View.GONE);
                break;
            case 1:
                downloadTextView.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.GONE);
                readButton.setVisibility(View.GONE);
                downloadCancelButton.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.INVISIBLE);
                downloadProgress.setProgress(0);
                // For type 1 the download button is INVISIBLE rather than GONE, so it keeps its
                // layout space but offers no download.
                if (product.type != 1) {
                    downloadButton.setText(R.string.store_download_issue_button);
                    downloadButton.setVisibility(View.VISIBLE);
                } else
                    downloadButton.setVisibility(View.INVISIBLE);
                decompressProgress.setVisibility(View.GONE);
                break;
            case 2:
                // Downloading: the cancel button, the bar and the megabyte text show.
                purchaseButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                readButton.setVisibility(View.GONE);
                downloadCancelButton.setVisibility(View.VISIBLE);
                downloadTextView.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                decompressProgress.setVisibility(View.GONE);

                // Shows the last stored size and progress at once, before the next poll answers;
                // with no stored size both read as 0. For example, 1048576 of a stored 5242880
                // bytes shows the bar at one fifth.
                int max = (int) downloadPrefs.getLong(productId + "_downloadSize", 0);
                int progress = (int) downloadPrefs.getLong(productId + "_downloadProgress", 0);
                downloadProgress.setMax(max);
                downloadProgress.setProgress(progress);
                
                
                // Totals under 10 MB show one decimal on both sides. Larger totals show whole MB,
                // and the progress keeps one decimal until it reaches 10 MB. Example: 3145728 of
                // 5242880 bytes gives "3.0 / 5.0 MB"; 5 MB of 50 MB gives "5.0 / 50 MB".
                if (max < 10*1024*1024)
                    downloadTextView.setText(String.format("%.1f / %.1f MB", progress / (1024f*1024f), max/ (1024f*1024f)));
                else if (progress < 10*1024*1024)
                    downloadTextView.setText(String.format("%.1f / %d MB", progress / (1024f*1024f), max / (1024*1024)));
                else
                    downloadTextView.setText(String.format("%d  / %d MB", progress / (1024*1024), max / (1024*1024)));

                break;
            case 3:
                // Downloaded: only the read button shows.
                downloadTextView.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                downloadCancelButton.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.INVISIBLE);
                downloadProgress.setProgress(0);
                readButton.setVisibility(View.VISIBLE);
                decompressProgress.setVisibility(View.GONE);
                break;
            case 4:
                downloadTextView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                readButton.setVisibility(View.GONE);
                // The cancel button stays visible while decompressing; its handler resets the item
                // to state 1 and removes the download if an id above 0 is held.
                downloadCancelButton.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                downloadProgress.setProgress(0);
                purchaseButton.setVisibility(View.GONE);
                decompressProgress.setVisibility(View.VISIBLE);
                break;
        }
        invalidate();
    }

    /**
     * badgeFrame and favoriteButton are null-checked in most later uses; the other views are used
     * without checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            thumbnail = (ImageView) findViewById(R.id.product_thumbnail);
            purchaseButton = (Button) findViewById(R.id.purchase_button);
            downloadButton = (Button) findViewById(R.id.download_button);
            readButton = (Button) findViewById(R.id.read_button);
            downloadCancelButton = (Button) findViewById(R.id.download_cancel_button);
            favoriteButton = (FavoriteStarView) findViewById(R.id.favorite_button);

            if (product != null && product.type == 1)
                favoriteButton.setVisibility(View.GONE);

            // Click handlers are attached once per inflation; they read product when clicked, so
            // they follow later binds.
            purchaseButton.setOnClickListener(purchaseClickListener);
            downloadButton.setOnClickListener(new DownloadClickListener(this));
            readButton.setOnClickListener(readClickListener);
            if (favoriteButton != null)
                favoriteButton.setOnCheckedChangeListener(favoriteCheckedListener);
            downloadCancelButton.setOnClickListener(new CancelClickListener(this));

            badgeFrame = findViewById(R.id.badge_frame);

            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
            decompressProgress = (ProgressBar) findViewById(R.id.decompress_progress);
            downloadTextView = (TextView) findViewById(R.id.download_textview);
        }
    }

    /**
     * Acts only when the item is downloaded, and from then on it also blocks all touches to the
     * children.
     */
    public final void hideReadButton() {
        if (state == 3) {
            touchBlocked = true;
            readButton.setVisibility(GONE);
        }
    }

    /**
     * Does nothing before inflation; entering state 1 in updateButtons sets the text back to
     * store_download_issue_button for products not of type 1.
     */
    public void setDownloadButtonText(int id) {
        if (downloadButton != null) {
            downloadButton.setText(id);
        }
    }

    /**
     * AlvaVexStoreItemViewStates holds each product's state, download id and MibId;
     * DownloadProgress holds its size and progress; UnreadIssues and Badge New hold flags keyed by
     * the product id.
     */
    protected SharedPreferences itemStatePrefs, downloadPrefs, unreadPrefs, badgePrefs;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps every touch away from the buttons while touchBlocked is set.
        return touchBlocked;
    }
    // Clicks

    protected OnClickListener downloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startDownload();
        }
    };
    protected OnClickListener cancelClickListener = new OnClickListener() {
        // Resets to ready for download even when no download was enqueued.
        public void onClick(View v) {
            if (downloadId > 0)
                downloadManager.remove(downloadId);
            setAndStoreState(1);
            // Redraws at once rather than relying on itemStateListener, which is registered only
            // while the view is attached.
            updateButtons();
        }
    };
    protected OnClickListener purchaseClickListener = new PurchaseClickListener(this);
    protected OnClickListener readClickListener = new OnClickListener() {
        public void onClick(View v) {
            openIssue();
            // Stores state 3 even when openIssue found neither an archive nor a local path.
            setAndStoreState(3);
        }
    };
    protected CompoundButton.OnCheckedChangeListener favoriteCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {


            // Only user presses count. setChecked calls from FavoriteCheckTask arrive unpressed
            // and send no bookmark event.
            if (!buttonView.isPressed())
                return;
            // Add or delete follows the new checked value; both need a bound product.
            if (isChecked) {
                if (product != null) {
                    EventBus.getDefault().post(
                            new BookmarkEvent(BookmarkEvent.TYPE_ADD,
                                    productId));
                }
            } else {
                if (product != null)
                    EventBus.getDefault().post(
                            new BookmarkEvent(BookmarkEvent.TYPE_DELETE,
                                    productId));
            }
        }
    };
    /**
     * Each run starts one query task. The task's callback calls schedulePoll again while the
     * download is pending, running or paused, so polls repeat about once a second plus the query
     * time.
     */
    protected Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            downloadTask = new DownloadProgressTask(BaseProductItemView.this, getContext(), productId, downloadId);
            downloadTask.execute();
        }
    };

    @Override
    public void onViewAttachedToWindow(View v) {
        itemStatePrefs.registerOnSharedPreferenceChangeListener(itemStateListener);
        downloadPrefs.registerOnSharedPreferenceChangeListener(downloadProgressListener);
        badgePrefs.registerOnSharedPreferenceChangeListener(badgeListener);
        // The constructor already registers on the bus, and EventBus refuses to register the same
        // subscriber twice, so the first attach must skip it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().registerSticky(this);
        if (pendingPoll) {
            schedulePoll();
            pendingPoll = false;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // With the listeners removed, a view that is off screen does not react to preference
        // writes or rebind.
        itemStatePrefs.unregisterOnSharedPreferenceChangeListener(itemStateListener);
        downloadPrefs.unregisterOnSharedPreferenceChangeListener(downloadProgressListener);
        badgePrefs.unregisterOnSharedPreferenceChangeListener(badgeListener);

        // The listeners are already unregistered, so this write does not feed back into
        // updateProgress. It saves the bar's value, which may be mid-animation.
        if (state == 2) {
            SharedPreferences.Editor editor = downloadPrefs.edit();
            editor.putLong(productId + "_downloadProgress",
                    downloadProgress.getProgress());
            editor.apply();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Ignored while the size is unknown: DownloadStatus starts at -1, and a fresh query can report
     * 0 or -1.
     */
    protected final void updateProgress(long progress, long max) {
        if (max <= 0)
            return;

        // Progress and size are stored as longs and narrowed to int for the bar, which then
        // animates from its current value instead of jumping.
        downloadProgress.setMax((int) max);
        animateProgress((int) progress);

        // Same megabyte text as updateButtons, so a rebind and a poll show one format; 20971520 of
        // 52428800 bytes reads "20  / 50 MB", with two spaces.
        if (max < 10 * 1024 * 1024)
            downloadTextView.setText(
                    String.format("%.1f / %.1f MB",
                            progress / (1024f * 1024f),
                            max / (1024f * 1024f)));
        else if (progress < 10 * 1024 * 1024)
            downloadTextView.setText(
                    String.format("%.1f / %d MB", progress / (1024f * 1024f),
                            (max / (1024 * 1024))));
        else
            downloadTextView.setText(
                    String.format("%d  / %d MB", (progress / (1024 * 1024)),
                            (max / (1024 * 1024))));
    }

    /**
     * Prefers an archive in the issues directory that has not been decompressed. Otherwise it
     * loads localPath and clears that issue's unread flag. With neither, it does nothing.
     */
    protected final void openIssue() {
        String dir = ServicePlusManager.INSTANCE.issuesDirectory, tmpFilePath = dir
                + String.valueOf(product.id) + ".mib";
        File tmpFile = new File(tmpFilePath);

        if (tmpFile.exists()) {
            EventBus.getDefault().post(new DecompressIssueEvent(tmpFile.getPath(), null));
        } else if (!TextUtils.isEmpty(product.localPath)) {
            LoadNewMIBEvent event = new LoadNewMIBEvent();
            event.mMIBPath = product.localPath;
            EventBus.getDefault().post(event);
            unreadPrefs.edit().remove(String.valueOf(product.id)).apply();
        }
    }

    /**
     * getHandler() is null until the view is attached, so the poll is deferred through
     * pendingPoll.
     */
    private void schedulePoll() {
        final Handler handler = getHandler();
        if (handler != null)
            handler.postDelayed(progressPoller, 1000);
        else
            pendingPoll = true;
    }

    /**
     * Normal updates animate over 900 ms. Reaching the max plays a 100 ms step, then fades the bar
     * out over 500 ms.
     */
    private void animateProgress(int newProgress) {
        // Starting from getProgress() means a rebound or reattached view animates from whatever
        // the bar shows.
        ObjectAnimator animator = ObjectAnimator.ofInt(downloadProgress,
                "progress", downloadProgress.getProgress(), newProgress)
                .setDuration(900);
        // The fade runs only when the value equals the bar's max exactly, as on decompress start,
        // which passes getMax(). A progress of 5242880 on a bar whose max is 5242880 takes the
        // short step and fade; 5242879 takes the normal 900 ms animation.
        if (newProgress == downloadProgress.getMax()) {
            AnimatorSet set = new AnimatorSet();
            animator.setDuration(100);
            set.play(animator).before(
                    ViewAnimations.fadeOut(
                            downloadProgress, 500));
            set.start();
        } else
            animator.start();
    }

    @Override
    public final void onDownloadInProgress() {
        // This is the only step that keeps the poll loop going; when the task reports any other
        // outcome, nothing here queues another poll.
        schedulePoll();
    }

    @Override
    public final void onDownloadFailed() {
        // Reported only while downloading, so failures that arrive after a cancel or a state
        // change show no dialog.
        if (state != 2)
            return;
        // The application context is cast to reach currentActivity, because an alert dialog needs
        // an activity to show on.
        WhiteLabelApplication app = (WhiteLabelApplication) getContext()
                .getApplicationContext();
        // The dialog is built on app.currentActivity. It cannot be cancelled, so OK is the only
        // way out, and OK resets to ready for download.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                app.currentActivity);
        builder.setMessage(getContext().getResources().getString(
                R.string.store_download_failed)
                + ": " + product.name);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing 1 also removes the saved download id and progress; attached
                        // views then rebind through itemStateListener.
                        setAndStoreState(1);
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A rebind redoes the state, badge, favorite lookup and poll scheduling from the stored
     * values.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener itemStateListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the bare productId key holds the state; suffixed keys such as "_downloadID" do
            // not match.
            if (key.equals(productId))
                bind(product);
        }
    };

    protected SharedPreferences.OnSharedPreferenceChangeListener badgeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The badge key is the product id alone, the same text as productId.
            if (badgeFrame != null && product != null && key.equals(String.valueOf(product.id))) {
                badgeFrame.setVisibility(sharedPreferences.getBoolean(key, false) ? VISIBLE : GONE);
            }
        }
    };

    protected SharedPreferences.OnSharedPreferenceChangeListener downloadProgressListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The prefix test also lets through keys of longer ids that start with this one, but
            // the values are always read with this view's own productId.
            if (productId == null || !key.startsWith(productId))
                return;
            // Either key re-reads both values, and a size of 0 or less makes updateProgress ignore
            // the change.
            if (key.endsWith("downloadProgress") || key.endsWith("downloadSize")) {
                updateProgress(sharedPreferences.getLong(productId + "_downloadProgress", 0),
                        sharedPreferences.getLong(productId + "_downloadSize", 0));
            }
        }
    };

    /**
     * Clears the badge even when the download then fails to start. Any IllegalStateException
     * leaves the state unchanged and shows a toast.
     */
    public final void startDownload() {
        clearBadge();
        // An imported product is only logged: no request is made and the state stays as it is.
        if (product.imported)
            Logger.e(TAG, "Tried to download a imported product: " + this.product.toString());
        else {
            try {
                ServicePlusManager manager = ServicePlusManager.INSTANCE;
                String url = product.downloadUrl;
                long id = product.id;
                String name = product.name;
                // Both checks throw into the catch below, sharing its log and toast with any
                // IllegalStateException from building or enqueuing the request.
                if (!manager.initialized)
                    throw new IllegalStateException("ServicePlusManager has not been initialized");
                if (!manager.appConfigLoaded)
                    throw new IllegalStateException("Must receive AppConfig before hitting any other endpoints.");
                // Example: url "…/issue" with token "abc" becomes "…/issue?session_token=abc".
                // With no token, the url is used as is.
                String requestUrl = url + (manager.sessionToken != null ? "?session_token=" + manager.sessionToken : "");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(requestUrl));
                String idString = String.valueOf(id);
                String fileName = (idString == null ? "noname" : idString) + ".mib";
                request.addRequestHeader("User-agent", manager.userAgent);
                // Uses the app's external files directory when external storage is mounted,
                // otherwise the manager's issues directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    request.setDestinationInExternalFilesDir(manager.context, Environment.DIRECTORY_DOWNLOADS,
                            "/my_issues" + File.separator + fileName);
                else
                    request.setDestinationUri(Uri.parse("file://" + manager.issuesDirectory + fileName));
                // The description and title show in the system download notification.
                request.setDescription("Downloading " + name);
                request.setTitle(getContext().getString(R.string.brand_app_name));
                // The id must be set before setAndStoreState(2) below persists it.
                downloadId = manager.downloadManager.enqueue(request);
            } catch (IllegalStateException e) {
                // Only IllegalStateException is caught; any other exception leaves the method
                // before a state is stored.
                Logger.error(TAG, "Unable to start download", e);
                Toast.makeText(getContext(), R.string.unable_to_start_download, Toast.LENGTH_LONG).show();
                return;
            }
            // State 2 is stored with the new id before the first poll is queued a second later, so
            // a rebind triggered by the write resumes with the same id.
            setAndStoreState(2);
            schedulePoll();
        }
    }

    /**
     * Events are ignored while the view is not shown or unbound. An event matches when its path
     * is the issues directory plus this product's id.
     */
    public void onEventMainThread(DecompressEvent event) {
        if (!isShown() || product == null)
            return;
        // The event's path is the extraction directory, the same directory bind takes as a
        // finished extraction; for product 42 it is issuesDirectory + "42", and events for any
        // other path return here.
        final String path = ServicePlusManager.INSTANCE.issuesDirectory
                + String.valueOf(product.id);
        if (!event.mDecompressPath.equals(path))
            return;

        // Start: switches to the decompress state, completes the download bar, darkens the
        // thumbnail and fades in the decompress bar from 0.
        if (event.isStarted) {
            if (state != 4) {
                setAndStoreState(4);
            }
            // Completes the download bar, which then fades out because the value equals its max.
            animateProgress(downloadProgress.getMax());
            if (thumbnail != null)
                thumbnail.setColorFilter(0x99000000,
                        PorterDuff.Mode.DARKEN);
            // The archive's entry count becomes the bar's max, narrowed to int.
            decompressProgress.setMax((int) event.mNumOfEntries);
            decompressProgress.setProgress(0);
            // Alpha 0 first, so the fade-in starts from invisible.
            decompressProgress.setAlpha(0.0f);
            decompressProgress.setVisibility(View.VISIBLE);
            ViewAnimations.fadeIn(decompressProgress, 250, null);
            return;
        } else if (event.isDone) {
            // State 3 is stored at once below; the bar and the thumbnail are restored only when
            // this 750 ms fade ends.
            ObjectAnimator animator = ViewAnimations
                    .fadeOut(decompressProgress, 750);
            animator.addListener(new DecompressDoneListener());
            animator.start();
            if (state != 3) {
                setAndStoreState(3);
            }
        } else {
            // A progress event without a start seen first, such as after a rebind
            // mid-decompression, does the same setup but keeps the reported progress.
            if (state != 4) {
                setAndStoreState(4);
                animateProgress(downloadProgress.getMax());
                if (thumbnail != null)
                    thumbnail.setColorFilter(0x99000000,
                            PorterDuff.Mode.DARKEN);
                decompressProgress.setMax((int) event.mNumOfEntries);
                decompressProgress.setProgress(event.mProgress);
                decompressProgress.setAlpha(0.0f);
                decompressProgress.setVisibility(View.VISIBLE);
                ViewAnimations.fadeIn(decompressProgress, 250,
                        null);
                return;
            } else {
                // Later progress events only move the bar, resetting its max when the entry count
                // changes.
                if (decompressProgress.getMax() != (int) event.mNumOfEntries)
                    decompressProgress.setMax((int) event.mNumOfEntries);
                decompressProgress.setProgress(event.mProgress);
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending ImageLoader display into the thumbnail and drops its drawable; nothing
        // in this class loads it again on reattach.
        if (thumbnail != null) {
            ImageLoader.getInstance().cancelDisplayTask(thumbnail);
            thumbnail.setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Runs when the decompress bar's fade-out ends: it hides the bar and removes the thumbnail
     * darkening.
     */
    private class DecompressDoneListener implements Animator.AnimatorListener {
        /**
         * Only the end of the fade matters; cancel, repeat and start do nothing.
         */
        public void onAnimationCancel(Animator animation) {
        }

        public void onAnimationEnd(Animator animation) {
            decompressProgress.setVisibility(View.GONE);
            if (thumbnail != null) {
                thumbnail.clearColorFilter();
                thumbnail.setColorFilter(android.graphics.Color.TRANSPARENT);
            }
        }

        public void onAnimationRepeat(Animator animation) {
        }

        public void onAnimationStart(Animator animation) {
        }
    }

    /**
     * Matches on both id and type. Result 1 marks the product entitled and ready for download; any
     * other result clears the entitlement.
     */
    public void onEventMainThread(ProductPurchasedEvent event) {
        if (event.mProduct == null || product == null)
            return;
        // Both id and type must match; the same id with another type is a different product.
        if (product.id == event.mProduct.id && product.type == event.mProduct.type) {
            // Any result other than 1 clears entitlement but leaves the stored state as it was.
            if (event.mResult == 1) {
                // The state is written before entitled is set, so the rebind it may trigger reads
                // the stored 1 rather than deriving the state from entitlement.
                this.setAndStoreState(1);
                product.entitled = true;
            } else
                product.entitled = false;
        }
    }
}
