/*
 * Runs the reader screen of an issue: it opens issues as a fragment tagged "content", shows or
 * hides the action bar, the scrubber drawer and a left sliding menu, and builds share intents from
 * a snapshot of the page on screen. Most work arrives as event bus events: taps, long presses and
 * internal links toggle the chrome, decompress and compress events report background archive work,
 * and load events swap the open issue. onCreate restores the shared workers from holder fragments,
 * sets up the shared image loader, and opens either the last issue read or the bundled demo. The
 * lifecycle methods start and stop analytics sessions and push handling, controlled by two static
 * flags read from resources.
 */
package com.alvavex.svenbenny.applib;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alvavex.svenbenny.applib.analytics.AnalyticsSession;
import com.alvavex.svenbenny.applib.analytics.AnalyticsTracker;
import com.alvavex.svenbenny.applib.bookmarks.FavoritesDialog;
import com.alvavex.svenbenny.applib.fragments.CompressProgressFragment;
import com.alvavex.svenbenny.applib.fragments.HolderFragment;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.applib.fragments.PlaylistFragment;
import com.alvavex.svenbenny.applib.push.PushNotificationManager;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.MIBIssueAvailableEvent;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisbilityEvent;
import com.alvavex.svenbenny.applib.events.UpdateShareEvent;
import com.alvavex.svenbenny.applib.ui.ActionBarToggler;
import com.alvavex.svenbenny.applib.hacks.AlvaVexShareActionProvider;
import com.alvavex.svenbenny.applib.hacks.ReaderCallbacks;
import com.alvavex.svenbenny.applib.hacks.ShareActionListener;
import com.alvavex.svenbenny.applib.hacks.ShareHelper;
import com.alvavex.svenbenny.applib.resolution.ScreenResolutionComparator;
import com.alvavex.svenbenny.applib.views.PlaylistDialog;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.events.CompressEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.fragments.TocDialogFragment;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.NavigationMode;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.utils.AudioPlayer;
import com.alvavex.svenbenny.mibkit.utils.Compressor;
import com.alvavex.svenbenny.mibkit.utils.Decompressor;
import com.alvavex.svenbenny.mibkit.utils.DiscImageCache;
import com.alvavex.svenbenny.mibkit.utils.Utils;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;
import com.alvavex.svenbenny.mibkit.views.DrawerView;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;
import com.alvavex.svenbenny.mibkit.views.ScrubberView;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Base activity of the MIB reader: hosts the issue content, the action bar,
 * the sliding menu and the share support, and reacts to event bus events.
 *
 * @see Decompressor
 * @see Compressor
 * @see IssueFragment
 */
public abstract class ReaderActivity extends FragmentActivity implements ReaderCallbacks {

	/**
	 * Log tag passed to Logger in onPrepareOptionsMenu.
	 */
	private final static String TAG = ReaderActivity.class.getSimpleName();

	// the decompression tool
	public Decompressor decompressor;
	// the compression tool
	protected Compressor compressor;

	// the audio playlist player
	protected PlaylistPlayer audioPlaylistPlayer;

	/**
	 * Keeps weak references to every attached VerticalFragment so that openIssue can remove them
	 * together with the old content fragment. The list is created on the first attach of any
	 * fragment. The content fragment attaches before openIssue can find it, so the list exists
	 * whenever openIssue iterates it.
	 */
	@Override
		public final void onAttachFragment(final Fragment f) {
		super.onAttachFragment(f);

		if (this.fragmentRefs == null)
			this.fragmentRefs = new ArrayList<WeakReference<Fragment>>();
		if (VerticalFragment.class.isInstance(f)) 
			this.fragmentRefs.add(new WeakReference<Fragment>(f));
	}

	/**
	 * Null until the first fragment attaches. Weak references let detached fragments be collected
	 * without being removed from the list by hand.
	 */
	private ArrayList<WeakReference<Fragment>> fragmentRefs;

	// the main handler
	protected final Handler mainHandler = new Handler();

	// The main menu item
	public MenuItem shareMenuItem;

	// share action api hack
	protected AlvaVexShareActionProvider shareActionProvider;

	protected Intent shareIntent;

	protected ActionBarToggler actionBarToggler;

	/**
	 * Defaults to 0, which equals View.VISIBLE, so the menu group shows until a
	 * ToggleMenuItemVisbilityEvent sets a different value.
	 */
	private int menuItemVisibility;

	/**
	 * When true, the bookmarks dialog is added as a back-stack fragment instead of being shown as
	 * a floating dialog.
	 */
	private boolean bookmarksFullscreen;

	private boolean playlistFullscreen;

	/**
	 * Static, so it is shared by all instances. onCreate reads it from resources, and every
	 * lifecycle method that gates push or slide-up work checks it.
	 */
	public static boolean appboyEnabled;

	public static boolean pushEnabled;

	// compression progress dialog
	private CompressProgressFragment progressFragment;

	// holds the passed in vertical position
	private int verticalPosition = -1;

	/**
	 * The progress fragment is assigned in onCreate, which runs before onStart, so it is never
	 * null here.
	 */
	@Override
	protected void onStart() {

		// A progress dialog that is still showing while the compressor is no longer running means
		// compression ended while the activity was stopped. It gets the same
		// dismissAllowingStateLoss() call that the done branch of the CompressEvent handler uses as
		// a fallback.
		if (this.progressFragment.getDialog() != null
				&& this.progressFragment.getDialog().isShowing()
				&& !this.compressor.isRunning()) {
			// Closes a leftover progress dialog after the compressor finished while the activity
			// could not dismiss it.
			this.progressFragment.dismissAllowingStateLoss();
		}

		super.onStart();
		// Push lifecycle hooks run only when either flag is on and the manufacturer is not the one
		// excluded by isAmazonDevice. The same test is repeated in onCreate, onResume, onPause and
		// onStop.
		if ((ReaderActivity.pushEnabled || ReaderActivity.appboyEnabled) && !isAmazonDevice()) {
			PushNotificationManager.getInstance(this);
			PushNotificationManager.onActivityStarted(this);
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On regaining focus, the toggler is brought back in step with the real action bar. With
		// no action bar at all, the chrome is turned off through the ScrubberEvent handler.
		if (hasFocus) {
			final ActionBar actionBar = this.getActionBar();
			if (actionBar == null) {
				final ScrubberEvent se = new ScrubberEvent();
				se.mAction = "off";
				this.onEvent(se);
			} else if (this.actionBarToggler != null) {
				if (actionBar.isShowing()) 
					this.actionBarToggler.show();
				else this.actionBarToggler.hide();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Registering with the bus first means events posted while the issue or demo is opened
		// below already reach this activity.
		super.onCreate(savedInstanceState);
		// register for bus events
		EventBus.getDefault().register(this);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The toggler shows or hides the decor view chrome. Its start state comes from the
		// "actionBarVisible" flag that onSaveInstanceState stores, and it stays hidden on a fresh
		// start.
		this.actionBarToggler = ActionBarToggler.create(this, this.getWindow()
				.getDecorView(), 0);
		this.actionBarToggler.setup();
		this.getWindow().setBackgroundDrawable(null);
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("actionBarVisible"))
			this.actionBarToggler.show();
		else this.actionBarToggler.hide();
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

		// assign the decompressor if it's not already assigned
		final HolderFragment decompressorHolder = HolderFragment.findOrCreate(
				this.getSupportFragmentManager(), "decompressor");
		// Reuses the decompressor stored in the holder fragment tagged "decompressor". A new one
		// is made only when none is stored or its executor has been shut down, as can happen after
		// onDestroy has released it.
		this.decompressor = (Decompressor) decompressorHolder.value;
		if (this.decompressor == null || this.decompressor.executor.isShutdown()) {
			this.decompressor = new Decompressor(this.getApplicationContext());
			decompressorHolder.value = this.decompressor;
		}
		// assign the compressor if it's not already assigned
		final HolderFragment compressorHolder = HolderFragment.findOrCreate(this.getSupportFragmentManager(),
				"compressor");
		// Same holder pattern for the compressor, but only a missing instance triggers a new one.
		this.compressor = (Compressor) compressorHolder.value;
		if (this.compressor == null) {
			this.compressor = new Compressor(this.getApplicationContext());
			compressorHolder.value = this.compressor;
		}

		// make sure the progress dialog was saved
		this.progressFragment = (CompressProgressFragment) fm.findFragmentByTag("compress_progress");
		// Looks up the progress fragment by tag so a dialog left from an earlier instance is kept,
		// and creates a new one otherwise. onStart and the CompressEvent handler depend on this
		// field being non-null.
		if (this.progressFragment == null) this.progressFragment = new CompressProgressFragment();

		// assign the playlist player if it's not already assigned
		final HolderFragment playerHolder = HolderFragment.findOrCreate(this.getSupportFragmentManager(), "audioPlaylistPlayer");
		this.audioPlaylistPlayer = (PlaylistPlayer) playerHolder.value;
		if (this.audioPlaylistPlayer == null) {
			this.audioPlaylistPlayer = new PlaylistPlayer(getApplicationContext(), AudioPlayer.DEFAULT_MODE);
			playerHolder.value = this.audioPlaylistPlayer;
		}
		// The last issue path is read from the preferences file named after the mibkit content
		// fragment. It is dropped if the folder no longer holds an issue.xml, and in that case the
		// demo loads instead.
		String toLoad = null;
		final SharedPreferences lastRead = this.getSharedPreferences(
				"com.alvavex.svenbenny.mibkit.ContentFragment",
				Context.MODE_PRIVATE);
		toLoad = lastRead.getString("issue", null);

		// Example: a stored "/files/mag1" is kept only if "/files/mag1/issue.xml" exists.
		if (toLoad != null && !new File(toLoad + File.separator + "issue.xml").exists()) 
			toLoad = null;

		// attach the content view
		Fragment content = fm.findFragmentByTag("content");

		// clear all previously cached files on the external disk
		clearExternalCache();

		// only if there was no content in memory
		if (content == null) {
			// An issue is opened only when no "content" fragment already exists, so a restored
			// instance keeps the fragment it had.
			if (toLoad == null) 
				loadDemoIssue();
			else this.openIssue(toLoad, -1);
		}
		final ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar
			.setIcon(DrawableIds.menu_reader_button_drawable);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			// Show or hide the action bar.
			if (savedInstanceState != null
					&& savedInstanceState.getBoolean("actionBarVisible"))
				actionBar.show();
			else
				actionBar.hide();
		}

		// The sliding menu is built with touch mode NONE, so it can only be opened from code, such
		// as the home item in onOptionsItemSelected.
		this.slidingMenu = new SlidingMenu(this.getApplicationContext());
		this.slidingMenu.setMode(SlidingMenu.LEFT);
		this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		this.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

		this.slidingMenu
		.setOnOpenListener(new SlidingMenuOpenListener(this));
		this.slidingMenu
		.setOnClosedListener(new SlidingMenuClosedListener(this));

		// set up defaults for the ImageLoader
		final Context context = this.getApplicationContext();
		// Runs only while the image loader is not initialised, so a later activity does not
		// configure the shared image loader again.
		if (!ImageLoader.getInstance().isInited()) {
			// The memory cache gets a tenth of the heap limit. For example, a 64 MB maxMemory
			// gives an LruMemoryCache of about 6.4 MB.
			final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10L);

			final DisplayImageOptions.Builder dio = new DisplayImageOptions.Builder();
			dio.cacheInMemory(true);
			dio.displayer(new FadeInBitmapDisplayer(250));

			final ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
			config.defaultDisplayImageOptions(dio.build());
			final LruMemoryCache memoryCache = new LruMemoryCache(memoryCacheSize);
			config.memoryCache(memoryCache);
			final String cachePath;
			// The disk cache goes under the external downloads folder when storage is mounted, and
			// under internal files otherwise.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
						+ "/cache/img/";
			else
				cachePath = context.getFilesDir() + "/cache/img/";
			if (!TextUtils.isEmpty(cachePath)) {
				final DiscImageCache discCache = new DiscImageCache(
						context,
						new File(cachePath),
						20971520, // 20mb
						1200000L);
				config.discCache(discCache);
			}
			// LIFO order serves the most recently requested images first.
			config.tasksProcessingOrder(QueueProcessingType.LIFO);
			final ImageLoader imageLoader = ImageLoader.getInstance();
			// Applied once; build() fills every unset setting with a default.
			imageLoader.init(config.build());
		}
		// retrieve a boolean set designating whether or not
		// favorites should appear in a fullscreen dialog.
		this.bookmarksFullscreen = this.getResources().getBoolean(
				BoolIds.bookmarks_fullscreen);

		// retrieve a boolean set designating whether or not
		// playlist should appear in a fullscreen dialog.
		this.playlistFullscreen = this.getResources().getBoolean(
				BoolIds.playlist_fullscreen);
		// load Appboy public flag from xml
		ReaderActivity.appboyEnabled = this.getResources().getBoolean(BoolIds.brand_appboy_enabled);
		// load Push Notifications public flag from xml
		ReaderActivity.pushEnabled = this.getResources().getBoolean(BoolIds.brand_push_enabled);
		// initialize Push Notifications functionality
		if ((ReaderActivity.pushEnabled || ReaderActivity.appboyEnabled) && !isAmazonDevice()) {
			// When Play Services are available, the cloud messaging instance is stored. An empty
			// stored registration id starts background registration, and any other id is handled
			// directly. The manager is then marked initialized.
			final PushNotificationManager p = PushNotificationManager.getInstance(this);
			if (p.checkPlayServices(this)) {
				p.cloudMessaging = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(p.context);
				p.registrationId = p.getRegistrationId();
				if (p.registrationId.isEmpty())
					p.registerInBackground();
				else
					p.handleRegistrationId();
				p.initialized = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver flag makes unregisterReceiver run only after registerReceiver was actually
		// called in the NetworkConnectivityEvent handler.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (this.receiverRegistered) {
			this.unregisterReceiver(this.connectivityReceiver);
			this.receiverRegistered = false;
		}
		// release the decompressor
		if (this.decompressor != null) {
			// Releasing the workers and setting them to null lets onCreate build new ones on the
			// next start when the holder still holds the released instance.
			this.decompressor.release();
			this.decompressor = null;
		}
		// release the compressor
		if (this.compressor != null) {
			this.compressor.release();
			this.compressor = null;
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		// Stores the action bar state that onCreate reads back for both the toggler and the action
		// bar.
		savedInstanceState
		.putBoolean(
				"actionBarVisible",
				this.getActionBar()
				.isShowing());
		super.onSaveInstanceState(savedInstanceState);
	}

	public SlidingMenu slidingMenu;

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		this.getMenuInflater().inflate(MenuIds.main_menu, menu);
		// retrieve the share menu item
		this.shareMenuItem = menu.findItem(ViewIds.shareActionItem);
		// The menu layout must declare an AlvaVexShareActionProvider on the share item, or this
		// cast fails.
		this.shareActionProvider = (AlvaVexShareActionProvider) this.shareMenuItem
				.getActionProvider();

		if (this.shareIntent == null) {
			this.shareIntent = new Intent(Intent.ACTION_SEND);
			this.shareIntent.setType("image/*");
		}
		// The provider gets the shared intent and this activity as its target listener, so
		// onShareTargetSelected runs when a target is picked. The chooser listener is created once
		// and attached to the helper for the provider's history file.
		this.shareActionProvider.setShareIntent(this.shareIntent);
		final AlvaVexShareActionProvider provider = this.shareActionProvider;
		provider.shareTargetListener = this;
		if (provider.shareTargetListener != null) {
			if (provider.chooserListener == null)
				provider.chooserListener = new ShareActionListener(provider);
			ShareHelper.get(provider.context, provider.historyFileName)
					.setChooserListener(provider.chooserListener);
		}
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		Logger.debug(ReaderActivity.TAG,
				"onPrepareOptionsMenu mMenuItemVisibility:"
						+ this.menuItemVisibility);
		// The whole group follows menuItemVisibility. The per-item checks below run only while the
		// group is visible.
		menu.setGroupVisible(ViewIds.menuItemGroup,
				this.menuItemVisibility == View.VISIBLE);
		if (this.menuItemVisibility == View.VISIBLE) {
			final IssueFragment ic = 
					(IssueFragment) this.getSupportFragmentManager()
					.findFragmentByTag("content");

			boolean hasContent = false;
			boolean hasToc = false;
			boolean hasPlaylist = false;
			boolean hasFavorites = false;
			// Each item depends on the loaded issue: the table of contents needs endVertical, the
			// playlist must not be empty, and bookmarks must be enabled. With no issue, all of
			// them and the share item are hidden.
			if (ic != null) {
				final MIBIssue mibIssue = ic.issue;
				if (mibIssue != null) {
					hasContent = true;
					hasToc = mibIssue.endVertical != null;
					hasPlaylist = !mibIssue.playlist.isEmpty();
					hasFavorites = mibIssue.bookmarksEnabled;
				}
			}
			final MenuItem actionTocItem = menu
					.findItem(ViewIds.tocActionItem);
			if (actionTocItem != null) actionTocItem.setVisible(hasToc);
			final MenuItem actionPlaylistItem = menu
					.findItem(ViewIds.playlistActionItem);
			if (actionPlaylistItem != null) actionPlaylistItem
			.setVisible(hasPlaylist);
			final MenuItem actionBookmarksItem = menu
					.findItem(ViewIds.bookmarksActionItem);
			if (actionBookmarksItem != null) actionBookmarksItem
			.setVisible(hasFavorites);
			// retrieve the app config pojo to determine what
			// should be visible for the share
			final AppConfig config = ServicePlusManager.INSTANCE.appConfig;

			// Sharing shows only when the remote app config allows it and an issue is loaded.
			// While the config is still null, the share item keeps its current visibility.
			if (config != null && this.shareMenuItem != null) this.shareMenuItem
			.setVisible(config.isSharingEnabled() && hasContent);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		boolean ret;
		// The home icon opens or closes the sliding menu, because touch gestures are disabled for
		// it.
		if (itemId == android.R.id.home) {
			// Toggle sliding menu
			final SlidingMenu menu = this.slidingMenu;
			if (menu.isMenuShowing())
				menu.showContent(true);
			else
				menu.showMenu(true);

			ret = true;
		} else
			if (itemId == ViewIds.bookmarksActionItem) {
				// Open bookmarks
				final FavoritesDialog newFragment = FavoritesDialog.newInstance();
				// Fullscreen bookmarks become a back-stack entry, so the back key and the
				// back-stack checks in onKeyUp and the tap handler treat them as a screen above
				// the issue.
				if (this.bookmarksFullscreen) // create the transaction
				// and add it to the back stack
				this.getSupportFragmentManager().beginTransaction().add(newFragment,
						"bookmarks")
						.addToBackStack(null)
						.commit();
				else newFragment.show(
							this.getSupportFragmentManager(),
							"bookmarks");
				ret = true;
			} else if (itemId == ViewIds.tocActionItem) {
				// Open table of contents
				final MIBIssue mibIssue = ((IssueFragment) this.getSupportFragmentManager()
						.findFragmentByTag("content")).issue;

				// An issue with no endVertical has no table of contents, so nothing opens, but the
				// item still counts as handled.
				if (mibIssue.endVertical != null) {
					final TocDialogFragment toc = TocDialogFragment
							.newInstance(mibIssue);
					toc.show(this.getSupportFragmentManager(), "toc");
				}
				ret = true;
			} else if (itemId == ViewIds.playlistActionItem) {
				// Open playlist

				if (this.playlistFullscreen) {
					// create the transaction
					// and add it to the back stack

					final FragmentTransaction transaction = this.getSupportFragmentManager()
							.beginTransaction();
					// The fragment gets the shared playlist player. It is wired into the view
					// right away only when that view already exists.
					final PlaylistFragment f = PlaylistFragment
							.newInstance();
					f.playlistPlayer = this.audioPlaylistPlayer;
					if (f.playlistView != null)
						f.playlistView.setPlayer(f.playlistPlayer);
					transaction.add(ViewIds.contentFrame,
							f,
							"playlist");
					transaction.addToBackStack("playlist");
					// Commit the transaction
					transaction.commit();
				} else {
					// Build and set up the dialog
					final PlaylistDialog pd = PlaylistDialog
							.newInstance();
					// Insert the audio player
					pd.player = this.audioPlaylistPlayer;
					if (pd.playlistView != null)
						pd.playlistView.setPlayer(pd.player);

					pd.show(
							this.getSupportFragmentManager(),
							"playlist");
				}
				ret = true;
			} else ret = super.onOptionsItemSelected(item);
		return ret;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// The back key unwinds one layer per press: first the sliding menu, then the scrubber
		// drawer together with the action bar, then the action bar alone. Only on the bare issue
		// does it release the player and finish.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();

			// Tell the sliding menu fragment to go to the now reading
			// page
			// when a screen is above the issue; its handler also hides the chrome, so on the bare
			// issue the unwinding below is left to do it one layer at a time.
			if (fm.getBackStackEntryCount() > 1) {
			EventBus
			.getDefault()
			.post(
					new SlidingMenuEvent(
							SlidingMenuEvent.EVENT.NOW_READING));
			}
			if (this.slidingMenu.isMenuShowing()) {

				this.slidingMenu.showContent(true);
				ret = true;
			} else {
				final ScrubberDrawer scrubberD = (ScrubberDrawer) this
						.findViewById(ViewIds.scrubber_drawer);
				if (scrubberD != null && scrubberD.isOpen) {
					scrubberD.close();
					this.getActionBar().hide();
					ret = true;
				} else if (this.getActionBar()
						.isShowing()) {
					this.getActionBar().hide();
					ret = true;
				} else
					if (fm.getBackStackEntryCount() <= 1) {
						if (this.audioPlaylistPlayer != null) {
							this.audioPlaylistPlayer.release();
							this.audioPlaylistPlayer = null;
						}
						this.finish();
						ret = true;
					}
			}
		} else ret = super.onKeyUp(keyCode, event);
		return ret;
	}

	/**
	 * Taps are ignored for LinksNoChrome issues, and also while anything other than the issue is
	 * on top of the back stack, because openIssue names the issue entry "content".
	 */
	public void onEvent(final SingleTapEvent e) {

		if (!this.isLinksNoChromeIssue()) {
			// should open menu based on whether actionbar is showing
			final android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();

			if (fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equals("content")) {
				final IssueFragment contentFrag = (IssueFragment) fm.findFragmentByTag("content");
				final ActionBar actionBar = this.getActionBar();
				final DrawerView scrubberD = (ScrubberDrawer) this
						.findViewById(ViewIds.scrubber_drawer);
				final boolean toggled;
				// For issues with longPressOnly set, a tap may only hide chrome that is already
				// visible. Example: with the bar hidden and the drawer closed, toggled is false,
				// so nothing happens. With the bar up, the tap toggles it off.
				if (scrubberD != null
						&& (actionBar.isShowing() || scrubberD.isOpen))
					toggled = true;
				else toggled = false;

				if (!contentFrag.issue.longPressOnly
						|| toggled) this.toggleChrome();
			}
		}

	}

	public void onEvent(final ScrubberEvent e) {

		final ActionBar actionBar = this.getActionBar();
		final ScrubberDrawer scrubberD = (ScrubberDrawer) this
				.findViewById(ViewIds.scrubber_drawer);

		// "on" is honoured even while slidingMenu.isMenuShowing() is true. "off" and "toggle" are
		// not. Any other action is ignored. Matching is case-insensitive.
		if (e.mAction.equalsIgnoreCase("on")) {
			if (scrubberD != null && !scrubberD.isOpen) 
				scrubberD.open();
			if (actionBar != null && !actionBar.isShowing()) 
				actionBar.show();
			if (!this.actionBarToggler.isVisible()) 
				this.actionBarToggler.show();
		} else {
			// A missing sliding menu blocks "off" and "toggle" in the same way an open one does.
			if (this.slidingMenu == null || this.slidingMenu.isMenuShowing())
				return;
			if (e.mAction.equalsIgnoreCase("off")) {
				if (scrubberD != null && scrubberD.isOpen) 
					scrubberD.close();
				if (actionBar != null && actionBar.isShowing()) 
					actionBar.hide();
				if (this.actionBarToggler.isVisible()) 
					this.actionBarToggler.hide();
			} else if (e.mAction
					.equalsIgnoreCase("toggle")) 
				this.toggleChrome();
		}
	}

	public void onEvent(final LongPressEvent e) {
		if (!this.isLinksNoChromeIssue())
			// should open menu based on whether actionbar is showing
			this.toggleChrome();
	}

	/**
	 * The destination is split on "/". "scrubber/x" forwards x as a ScrubberEvent action, and
	 * "share/open" builds the intent and opens a chooser. "toc/..." and "bookmarks/..." open,
	 * close or toggle those screens, and anything else is ignored.
	 */
	public void onEvent(final InternalLinkEvent e) {
		String[] separatedTags = e.mDestination.split("/");
		if (separatedTags.length > 1 && separatedTags[0].equalsIgnoreCase("scrubber")) {
			final ScrubberEvent se = new ScrubberEvent();
			se.mAction = separatedTags[1];
			this.onEvent(se);
		} else {
			if (separatedTags.length > 1 && separatedTags[0].equalsIgnoreCase("share")) {
				if (separatedTags[1].equalsIgnoreCase("open")) {
					prepareShareIntent();
					this.startActivity(Intent.createChooser(this.shareIntent, this.getResources().getString(StringIds.shareactionprovider_share_with_application)));
				}
			} else {
				if (separatedTags.length > 1 && separatedTags[0].equalsIgnoreCase("toc")) {
					android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
					Fragment f = fm.findFragmentByTag("toc");
					boolean shouldOpen = false;
					// Only "open" and "toggle" can open the screen. Any other second part, "close"
					// included, leaves shouldOpen false and removes an existing "toc" fragment.
					// Example: "toc/toggle" opens the table of contents when no "toc" fragment
					// exists.
					if (separatedTags[1].equalsIgnoreCase("open")) {
						shouldOpen = true;
					} else {
						if (separatedTags[1].equalsIgnoreCase("close")) {
							shouldOpen = false;
						} else {
							if (separatedTags[1].equalsIgnoreCase("toggle")) {
								shouldOpen = f == null;
							}
						}
					}
					if (shouldOpen) {
						final MIBIssue mibIssue = ((IssueFragment) fm.findFragmentByTag("content")).issue;
						if (mibIssue.endVertical != null) {
							final TocDialogFragment toc = TocDialogFragment.newInstance(mibIssue);
							toc.show(this.getSupportFragmentManager(), "toc");
						}
					} else {
						if (f != null) {
							// The remove uses commitAllowingStateLoss so a link that fires after
							// state was saved does not throw.
							fm.beginTransaction().remove(f).commitAllowingStateLoss();
						}
					}
				} else {
					if (separatedTags.length > 1 && separatedTags[0].equalsIgnoreCase("bookmarks")) {
						android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
						Fragment f = fm.findFragmentByTag("bookmarks");
						boolean shouldOpen = false;
						if (separatedTags[1].equalsIgnoreCase("open")) {
							shouldOpen = true;
						} else {
							if (separatedTags[1].equalsIgnoreCase("close")) {
								shouldOpen = false;
							} else {
								if (separatedTags[1].equalsIgnoreCase("toggle")) {
									shouldOpen = f == null;
								}
							}
						}
						if (shouldOpen) {
							final FavoritesDialog newFragment = FavoritesDialog.newInstance();
							if (this.bookmarksFullscreen) {
								// Opening mirrors the bookmarks menu item, so the fullscreen flag
								// chooses between a back-stack fragment and a dialog here as well.
								fm.beginTransaction().add(newFragment, "bookmarks").addToBackStack(null).commit();
							} else {
								newFragment.show(this.getSupportFragmentManager(), "bookmarks");
							}
						} else {
							if (f != null) {
								fm.beginTransaction().remove(f).commitAllowingStateLoss();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Set only by the NetworkConnectivityEvent handler and cleared in onDestroy, so the receiver
	 * is registered at most once.
	 */
	boolean receiverRegistered = false;
	final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);

	public void onEvent(final NetworkConnectivityEvent e) {
		if (e.startBroadcastReceiver && !this.receiverRegistered) {
			this.registerReceiver(this.connectivityReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			this.receiverRegistered = true;
		}
	}

	/**
	 * Toggles the chrome. If either the action bar or the scrubber drawer
	 * is hidden, both are shown and the scrubber jumps to the pager's current page. Only when both
	 * are up are they hidden. Nothing happens while slidingMenu.isMenuShowing() is true.
	 */
	private void toggleChrome() {

		// Keeps taps from changing the chrome behind an open sliding menu.
		if (this.slidingMenu.isMenuShowing())
			return;
		// should open menu based on whether actionbar is showing
		final ActionBar actionBar = this.getActionBar();
		final ScrubberDrawer scrubberD = (ScrubberDrawer) this
				.findViewById(ViewIds.scrubber_drawer);
		if (scrubberD != null) {
			if (!actionBar.isShowing() || !scrubberD.isOpen) {
				actionBar.show();
				scrubberD.open();
				this.actionBarToggler.show();
				final ViewPager vp = (ViewPager) this
						.findViewById(ViewIds.pager);
				if (vp != null) {
					final ScrubberView listScrubber = (ScrubberView) this
							.findViewById(ViewIds.scrubber);
					// Moves the scrubber to the pager's current page each time the chrome appears,
					// so both show the same vertical.
					listScrubber.setSelection(vp.getCurrentItem());
				}
			} else {
				actionBar.hide();
				scrubberD.close();
				this.actionBarToggler.hide();
			}
		} else if (actionBar.isShowing()) {
			actionBar.hide();
			this.actionBarToggler.hide();
		} else {
			actionBar.show();
			this.actionBarToggler.show();
		}
	}

	/**
	 * Copies a file from within the asset folder to the app's files
	 * directory.
	 * 
	 * @param asset
	 * @throws IOException
	 */
	public final void copyAssetToFiles(String asset) throws IOException {

		InputStream in = null;
		OutputStream out = null;

		try {

			in = getAssets().open(asset);

			// The asset keeps its relative path under the files directory. forceMkdir creates
			// parent folders such as "demo" first.
			File outFile = new File(getFilesDir(), asset);
			FileUtils.forceMkdir(outFile.getParentFile());
			out = new FileOutputStream(outFile);
			IOUtils.copy(in, out);

		} finally {
			// Closing differs by API level: from KitKat on, both streams are closed quietly, and
			// below it close() is called directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			} else {
				in.close();
				in = null;
				out.close();
				out = null;
			}
		}
	}

	private String getFirstDemoPath() {
		List<String> found = null;
		String ret = null;
		try {
			// Lists the demo asset folder. An IOException or an empty folder makes the method
			// return null.
			final String assets[] = getAssets().list("demo");
			found = Arrays.asList(assets);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (found == null || found.isEmpty())
			return null;
		// Sorting with ScreenResolutionComparator and then taking the first entry picks the demo
		// that the comparator ranks first for this device's resources.
		Collections.sort(found, new ScreenResolutionComparator(getResources()));
		ret = "demo/" + found.get(0);
		return ret;
	}

	/**
	 * Looks up the demo issue and opens it, copying and decompressing
	 * it first if it has not been extracted yet.
	 */
	private void loadDemoIssue() {
		try {
			// find the demo issue name based on the screensize
			final String filename = this.getFirstDemoPath();
			if (filename == null)
				throw new FileNotFoundException("assets/demo");

			// The archive path under the files directory. Cutting the last four characters, a dot
			// and a three-letter extension, gives the folder the issue extracts to.
			final String content = this.getFilesDir() + File.separator + filename;

			// remove the file extension
			final File extractDir = new File(content.substring(0,
					content.length() - 4));

			// don't copy again if it's already there
			if (!extractDir.exists()) {
				// copy from assets to the files directory
				this.copyAssetToFiles(filename);

				// decompress
				this.decompressor.decompress(content, null);
			} else this.openIssue(
					extractDir.getAbsolutePath(), -1);

		} catch (final IOException e) {
			Toast.makeText(this.getApplicationContext(),
					StringIds.failLoadDemoIssue, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses the same demo choice and folder naming as loadDemoIssue, but only reports the path. If
	 * the folder is missing, it shows the failure toast and returns null.
	 */
	public final String getDemoIssuePath() {
		final String filename = this.getFirstDemoPath();
		if (filename == null)
			return null;

		final String content = this.getFilesDir() + File.separator + filename;

		// remove the file extension
		final File extractDir = new File(content.substring(0,
				content.length() - 4));

		if (!extractDir.exists()) {
			Toast.makeText(this.getApplicationContext(),
					StringIds.failLoadDemoIssue, Toast.LENGTH_SHORT).show();
			return null;
		} else return extractDir.getAbsolutePath();
	}

	public final void openIssueFromStart(final String mibPath) {
		this.openIssue(mibPath, -1);
	}

	/**
	 * Swaps the open issue. It removes the old content and vertical fragments, empties the image
	 * memory cache and the share snapshots, pops the old "content" entry, and adds a new
	 * IssueFragment under both the tag and the back-stack name "content".
	 */
	protected void openIssue(final String mibPath, final int startVertical) {
		final android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();

		// Remove the previous content
		final FragmentTransaction transaction = fm.beginTransaction();
		final IssueFragment prev = (IssueFragment) fm.findFragmentByTag("content");
		if (prev != null) {

			transaction.remove(prev);
			final Iterator<WeakReference<Fragment>> iter = this.fragmentRefs.iterator();
			while (iter.hasNext()) {
				final Fragment f = iter.next().get();
				if (f != null)
					transaction.remove(f);
			}
			this.fragmentRefs.clear();

			final ImageLoader imageLoader = ImageLoader
					.getInstance();

			imageLoader.clearMemoryCache();

			transaction.commit();
		}

		// clear the cache from the vertical sharing
		this.clearExternalCache();

		// The pop is inclusive, so the old "content" entry and every entry above it go away, and
		// the back stack ends up holding only the new issue.
		fm.popBackStack("content", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// make a new transaction, and add the issue.
		final FragmentTransaction addTransaction = fm.beginTransaction();

		// A start vertical of -1 means none. Any other value is saved in the "StartingPosition"
		// preferences under the issue path.
		if (startVertical != -1) 
			this.getSharedPreferences("StartingPosition", Context.MODE_PRIVATE)
			.edit().putInt(mibPath, startVertical).apply();
		addTransaction.add(android.R.id.content,
				IssueFragment.newInstance(mibPath),
				"content");
		addTransaction.addToBackStack("content");

		// Commit the transaction
		addTransaction.commit();

		// Opening always turns the chrome off. The handler is called directly rather than posted,
		// so it runs at once.
		final ScrubberEvent scrubberMiniEvent = new ScrubberEvent();
		scrubberMiniEvent.mAction = "off";
		this.onEvent(scrubberMiniEvent);
	}

	/**
	 * Compression progress event: when a compression has started, a progress
	 * dialog view will appear.
	 * 
	 * @see CompressProgressFragment
	 * 
	 * @param e
	 *            The compress event that holds the compression progress
	 */
	public void onEventMainThread(final CompressEvent e) {

		// The exact class match skips subclasses of CompressEvent.
		if (e != null && e.getClass().equals(CompressEvent.class)) {
			if (e.isStarted) {

				// The entry count becomes the "max" argument of the progress fragment before it is
				// shown.
				Bundle args = new Bundle();
				args.putInt("max", e.mNumOfEntries);
				progressFragment.setArguments(args);
				
				progressFragment.show(this.getSupportFragmentManager(),
						"compress_progress");
			}
			if (e.isDone) {

				if (this.progressFragment != null) {
					// dismiss is used while the fragment is added. Otherwise
					// dismissAllowingStateLoss is tried, and a NullPointerException from it is
					// swallowed.
					if (this.progressFragment.isAdded()) 
						this.progressFragment.dismiss();
					else 
						try {
							this.progressFragment.dismissAllowingStateLoss();
						} catch (final NullPointerException err) {	
						}
				}
				if (e.result && e.mMIBPath != null) {
					final Toast toast = Toast
							.makeText(
									this.getApplicationContext(),
									StringIds.compress_notification_message,
									Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// On failure, a partial output file at mMIBPath is deleted before the error
					// toast is shown.
					if (e.mMIBPath != null) {
						final File failedFile = new File(e.mMIBPath);
						if (failedFile.exists()) 
							Utils.delete(failedFile);
					}

					final Toast toast = Toast.makeText(
							this.getApplicationContext(),
							StringIds.compress_error_notification_message,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				// Every event that is not done updates the bar, including the starting event.
				final ProgressDialog progressDialog = (ProgressDialog) this.progressFragment.getDialog();
				if (progressDialog != null)
					progressDialog.setProgress(e.mProgress);
			}
		}
	}

	public void onEventMainThread(final LoadNewMIBEvent e) {
		if (e.mMIBPath != null) {
			// A start vertical of 0 is passed on as -1, so nothing is stored for the first
			// vertical. Example: mStartVertical 3 stores 3 for that path, and 0 stores nothing.
			if (e.mStartVertical != 0) 
				this.openIssue(e.mMIBPath, e.mStartVertical);
			else this.openIssue(e.mMIBPath, -1);
			if (ReaderActivity.appboyEnabled) {
				final com.appboy.Appboy appboy = com.appboy.Appboy
						.getInstance(this);
				appboy.logCustomEvent("Issue Opened");
			}
		}
	}

	public void onEventMainThread(final LoadDemoMIBEvent e) {
		// The demo is loaded only while the activity is alive. isDestroyed exists only from
		// JELLY_BEAN_MR1 on, so older versions check isFinishing alone.
		if (!this.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !this.isDestroyed())) 
			this.loadDemoIssue();
	}

	public void onEventMainThread(final AudioPlaylistEvent e) {
		if (this.audioPlaylistPlayer != null) 
			this.audioPlaylistPlayer.handleEvent(e);
	}

	/**
	 * The pager position is kept for share naming and titles. It stays -1 until the first
	 * selection.
	 */
	public void onEvent(final VerticalSelectedEvent e) {
		// let's keep track of what is being shown in the pager
		this.verticalPosition = e.mPosition;
	}

	/**
	 * Event for changing the menu item visibility.
	 * 
	 * @param e
	 */
	public void onEventMainThread(final ToggleMenuItemVisbilityEvent e) {
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again with the new visibility.
		this.menuItemVisibility = e.visibility;
		this
		.invalidateOptionsMenu();
	}

	public void onEventMainThread(final MIBIssueAvailableEvent e) {
		this
		.invalidateOptionsMenu();
	}

	/**
	 * Decompression event: on success the issue is opened, or the user is
	 * asked whether to read it now; on failure the partial output is deleted
	 * and a {@link Toast} reports the error.
	 * 
	 * @param e
	 *            The decompress event
	 */
	public void onEventMainThread(final DecompressEvent e) {
		// Like the compress handler, this matches the exact DecompressEvent class and acts only
		// once decompression is done.
		if (e != null && e.getClass().equals(DecompressEvent.class)) {
			if (e.isDone) {
				if (e.result && e.mDecompressPath != null) {
					// keep track of whether the preference of "now
					// reading" is set
					final boolean isNowReading = this
							.getResources()
							.getBoolean(BoolIds.notify_decompress_complete);

					// The read-now dialog appears only when the resource flag is set and the
					// output is not the demo. In every other successful case the issue opens
					// directly.
					if (isNowReading
							&& !e.mDecompressPath.equals(this.getDemoIssuePath())) {

						// attach our onClick handler to the dialog
						final ReadNowListener rnl = new ReadNowListener(
								this, e);

						final android.app.AlertDialog.Builder d = new android.app.AlertDialog.Builder(
								this);
						d.setTitle(StringIds.read_now_title);
						d.setMessage(this
								.getString(StringIds.read_now_message));

						d.setPositiveButton(
								this.getString(StringIds.dialog_button_YES),
								rnl);
						d.setNegativeButton(
								this.getString(StringIds.dialog_button_NO),
								rnl);
						d.show();
					} else this.openIssue(
							e.mDecompressPath, -1);
				} else {
					// On failure, the partial output folder is deleted so a later attempt starts
					// clean.
					if (e.mDecompressPath != null) {
						final File failedFile = new File(
								e.mDecompressPath);
						if (failedFile.exists()) 
							Utils.delete(failedFile);
					}
					final Toast toast = Toast
							.makeText(
									this.getApplicationContext(),
									StringIds.decompress_error_notification_message,
									Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}

	public void onEvent(final UpdateShareEvent e) {
		// The intent is rebuilt only after onCreateOptionsMenu has created the provider, because
		// prepareShareIntent uses the intent created there.
		if (this.shareActionProvider != null) {
			this.prepareShareIntent();
			this.shareActionProvider.setShareIntent(this.shareIntent);
		}
	}

	/**
	 * Called when a share target has been chosen; reports the share to
	 * analytics.
	 */
	@Override
	public final boolean onShareTargetSelected(final Intent shareIntent) {
		// retrieve the issue being read
		final IssueFragment issueFragment = (IssueFragment) this.getSupportFragmentManager()
				.findFragmentByTag("content");
		// Requires a loaded content fragment and issue. The analytics event carries the issue
		// guid, the current vertical title ("" when the position is out of range) and the chosen
		// component as a short flattened name.
		final MIBIssue mibIssue = issueFragment.issue;

		final AnalyticsEvent e = new AnalyticsEvent();
		e.mEventDescription = "Article Shared";
		e.mParameters.put("issue", mibIssue.issueGuid);

		final List<VerticalListElement> verticals = mibIssue.verticals;
		final VerticalListElement currentVertical = this.verticalPosition >= 0
				&& this.verticalPosition < verticals.size() ? verticals
						.get(this.verticalPosition) : null;

						e.mParameters
						.put("article",
								currentVertical != null ? currentVertical.title : "");
						e.mParameters.put("method",
								shareIntent.getComponent().flattenToShortString());
						EventBus.getDefault().post(e);
						if (ReaderActivity.appboyEnabled) {
							// When slide-ups are enabled, three known package-name fragments in
							// the component are mapped to the library's SocialNetwork values, and
							// only a match is logged as a share.
							final String flatComponentName = shareIntent.getComponent().flattenToShortString();
							com.appboy.enums.SocialNetwork channel = null;
							if (flatComponentName.contains("com.google.android.apps.plus"))
								channel = com.appboy.enums.SocialNetwork.GOOGLE;
							else 
								if (flatComponentName.contains("com.facebook.katana"))
									channel = com.appboy.enums.SocialNetwork.FACEBOOK;
								else 
									if (flatComponentName.contains("com.twitter.android"))
										channel = com.appboy.enums.SocialNetwork.TWITTER;
							if (channel != null) {
								final com.appboy.Appboy appboy = com.appboy.Appboy.getInstance(this);
								appboy.logShare(channel);
							}
						}
						// Returning false leaves the share to go ahead as usual.
						return false;
	}

	private void prepareShareIntent() {
		// retrieve the issue being read
		final IssueFragment issueFragment = (IssueFragment) this.getSupportFragmentManager()
				.findFragmentByTag("content");
		final MIBIssue mibIssue = issueFragment.issue;

		// Does nothing until a valid vertical has been selected. Example: with three verticals,
		// only positions 0 to 2 pass.
		if (this.verticalPosition < 0
				|| this.verticalPosition > mibIssue.verticals.size() - 1)
			return;

		// get the external cache directory
		final File cacheDir = this.getExternalCacheDir();

		FileOutputStream out = null;
		// Snapshots are cached per vertical. Position 3 gives "vertical_3.jpg" in the external
		// cache, and an existing file is reused until clearExternalCache empties the folder.
		final File sharePath = new File(cacheDir + File.separator
				+ "vertical_" + this.verticalPosition + ".jpg");
		// if the file does not exist,
		// otherwise it's all set
		final Bundle extras = new Bundle();
		if (!sharePath.exists()) {
			try {
				final View content = this
						.findViewById(ViewIds.issueViewFrame);

				if (content != null) {
					// The issue view is drawn into a bitmap of its own size and saved as a JPEG at
					// quality 70. After that, layout is requested again.
					final Bitmap verticalForShare = Bitmap
							.createBitmap(
									content.getWidth(),
									content.getHeight(),
									Bitmap.Config.ARGB_8888);
					final Canvas canvas = new Canvas(
							verticalForShare);
					content.layout(0, 0, content.getWidth(),
							content.getHeight());
					content.draw(canvas);
					out = new FileOutputStream(sharePath);
					verticalForShare.compress(
							Bitmap.CompressFormat.JPEG, 70, out);
					content.requestLayout();
					content.invalidate();
				} else return;

			} catch (final IllegalArgumentException e) {
				// shared bitmap cache failed
				return;
			} catch (final FileNotFoundException e) {
				// media could not be stored
				this.shareIntent.setType("text/plain");
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (final IOException e) {
						this.shareIntent.setType("text/plain");
					}
				}
			}
		}
		// add the extra stream and the image type only if there is
		// a saved share stream
		if (sharePath.exists()) {
			extras.putParcelable(
				Intent.EXTRA_STREAM,
				Uri.fromFile(sharePath));
			this.shareIntent.setType("image/*");
		}

		final String title = mibIssue.verticals.get(
				this.verticalPosition).title;

		final String brand = mibIssue.brand;

		final String releaseDate = mibIssue.releasedAt;

		// Example: title "Cover", brand "Mag" and date "Spring" give "Cover from Mag, Spring". A
		// null date leaves off the comma part.
		final String subject = title + " from " + brand
				+ (releaseDate == null ? "" : ", " + releaseDate);
		extras.putString(
				android.content.Intent.EXTRA_SUBJECT,
				subject);
		extras.putString(Intent.EXTRA_TEXT,
				subject);
		// replaceExtras drops extras from an earlier vertical, such as an old stream.
		this.shareIntent.replaceExtras(extras);
	}

	/**
	 * Deletes the share snapshots so that snapshots from an earlier session or issue are not
	 * reused. It is called from onCreate and openIssue.
	 */
	private void clearExternalCache() {
		final File cacheDir = this.getExternalCacheDir();
		// clear all previous files in the cache
		if (cacheDir != null && cacheDir.exists()) {
			final File[] files = cacheDir.listFiles();
			for (final File file : files)
				file.delete();
		}
	}

	@Override
	protected void onPause() {

		final AnalyticsTracker tracker = AnalyticsTracker
				.getInstance();
		if (AnalyticsTracker.enabled) {
			final Iterator<AnalyticsSession> iter = tracker.targets
					.iterator();
			while (iter.hasNext()) {
				final AnalyticsSession session = iter.next();

				// Ends each configured session by type: type 2 closes and uploads the local
				// tracker, type 3 ends the Flurry session, and type 4 stops ADMS activity
				// tracking. Type 1 has no stop step.
				switch (session.type) {
				case 2:
					if (tracker.localTracker != null) {
						tracker.localTracker.close();
						tracker.localTracker.upload();
					}
					break;
				case 3:
					FlurryAgent.onEndSession(this);
					break;
				case 4:
					final com.adobe.adms.measurement.ADMS_Measurement measurement = com.adobe.adms.measurement.ADMS_Measurement
							.sharedInstance();
					measurement.stopActivity();
					break;
				}
			}
		}

		if ((ReaderActivity.pushEnabled || ReaderActivity.appboyEnabled) && !isAmazonDevice()) {
			PushNotificationManager.getInstance(this);
			PushNotificationManager.onActivityPaused(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		final AnalyticsTracker tracker = AnalyticsTracker
				.getInstance();

		if (AnalyticsTracker.enabled) {
			final Iterator<AnalyticsSession> iter = tracker.targets
					.iterator();
			while (iter.hasNext()) {
				final AnalyticsSession session = iter.next();

				// Starts each configured session by type: type 1 builds a Google Analytics tracker
				// from the session key, type 2 reopens the local tracker, type 3 starts Flurry
				// over HTTPS, and type 4 starts ADMS with SSL and offline tracking capped at 10000
				// hits.
				switch (session.type) {
				case 1:
					tracker.googleTracker = com.google.android.gms.analytics.GoogleAnalytics
							.getInstance(this.getApplicationContext())
							.newTracker(session.key);
					break;
				case 2:
					if (tracker.localTracker != null) {
						tracker.localTracker.open();
					}
					break;
				case 3:
					FlurryAgent.onStartSession(this,
							session.key);
					FlurryAgent.setUseHttps(true);
					break;
				case 4:
					final com.adobe.adms.measurement.ADMS_Measurement measurement = com.adobe.adms.measurement.ADMS_Measurement.sharedInstance(this);
					measurement.setOfflineTrackingEnabled(true);
					measurement.setOfflineHitLimit(10000);
					measurement.setSSL(true);
					measurement.startActivity(this);
					break;
				}

			}
		}
		super.onResume();
		// Refreshes the menu on each resume so share visibility follows the app config, which may
		// have changed meanwhile.
		this.invalidateOptionsMenu();
		if ((ReaderActivity.pushEnabled || ReaderActivity.appboyEnabled) && !isAmazonDevice()) {
			final PushNotificationManager p = PushNotificationManager.getInstance(this);
			p.checkPlayServices(this);
			if (ReaderActivity.appboyEnabled) {
				// Registers this activity with the slide-up manager, and asks for a refresh only
				// when refreshOnResume is set.
				com.appboy.ui.slideups.AppboySlideupManager.getInstance().registerSlideupManager(this);
				if (PushNotificationManager.refreshOnResume)
					com.appboy.Appboy.getInstance(this).requestSlideupRefresh();
			}
		}
	}

	@Override
	protected void onStop() {
		if ((ReaderActivity.pushEnabled || ReaderActivity.appboyEnabled) && !isAmazonDevice()) {
			PushNotificationManager.getInstance(this);
			PushNotificationManager.onActivityStopped(this);
		}
		super.onStop();
	}

	private boolean isLinksNoChromeIssue() {
		final android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
		final IssueFragment issue = (IssueFragment) fm.findFragmentByTag("content");
		// True only when a content fragment exists and its issue uses LinksNoChrome navigation. In
		// that mode, taps and long presses leave the chrome alone.
		return issue != null && issue.issue.navigationMode == NavigationMode.LinksNoChrome;
	}

	/**
	 * Focus communication with sliding menu
	 * 
	 * @param e
	 */
	public abstract void onEvent(SlidingMenuEvent e);

	private static boolean isAmazonDevice() {
		// The manufacturer match ignores case, and every push and slide-up step is skipped when it
		// matches.
		return Build.MANUFACTURER.equalsIgnoreCase("amazon");
	}
}
