/*
 * Shows one vertical of an issue as a support-library Fragment: onCreate computes a display scale
 * and border from the arguments, onCreateView parses vertical.xml into an IssueContent model and
 * builds a horizontal slide deck and a vertically scrolling tower from it, and onViewCreated
 * restores state and registers for EventBus events. Selection events decide when media runs:
 * becoming selected plays the current slide's media and posts an "Article Entered" analytics
 * event, and losing selection pauses audio, stops players and posts an "Article Viewed" event with
 * the time spent. Player state moves through Bundles across pause, resume and instance saving,
 * using the main player, a parked mediaState bundle, extra pending players and per-source playing
 * flags. The order matters: onCreateView must have set verticalModel and the views before the
 * lifecycle callbacks and event handlers that read them without checks.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.LayoutIds;
import com.alvavex.svenbenny.mibkit.StyleIds;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.adapters.SlideAdapter;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DoubleTapEvent;
import com.alvavex.svenbenny.mibkit.events.ScrollToBlockEvent;
import com.alvavex.svenbenny.mibkit.events.TransitionEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.Animation;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.DeckTransition;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.ItemList;
import com.alvavex.svenbenny.mibkit.model.MediaMode;
import com.alvavex.svenbenny.mibkit.model.PopupType;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.TowerModel;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.VideoElement;
import com.alvavex.svenbenny.mibkit.model.WebClickable;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.AudioPlayer;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.MediaActionHandler;
import com.alvavex.svenbenny.mibkit.utils.SoundEffectPlayer;
import com.alvavex.svenbenny.mibkit.utils.ViewUtils;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.DeckViewSlideIndicator;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollListener;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.mibkit.views.VerticalView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Implements TowerScrollListener so that, when the vertical has an overlay, scrolling the tower
 * fades the slide deck through onTowerScroll.
 */
public class VerticalFragment extends Fragment implements TowerScrollListener {
    final static String TAG = VerticalFragment.class.getSimpleName();

    private DeckViewPager deckViewPager;
    private TowerScrollView towerScrollView;
    private String issuePath;
    public String verticalName;
    /**
     * Set in onCreateView and left null when parsing fails; most handlers below dereference it
     * directly, so they rely on a view having been built.
     */
    public IssueContent verticalModel;
    /**
     * Index of this vertical; each event handler compares it with the event's position so that it
     * reacts only to events meant for this vertical.
     */
    public int position;
    private String issueGuid;
    /**
     * Overwritten with the slide's name each time playSlideMedia runs.
     */
    public String currentSlideId;

    /**
     * Becomes true once a FULLSCREEN video has been launched, and blocks launching another until
     * onResume clears it; it is also kept in the saved instance state.
     */
    private boolean returnFromExternalMedia = false;
    /**
     * The value of selected as read back from the saved instance state; onViewCreated compares it
     * with the current selection to decide where the saved player state goes.
     */
    private boolean wasSelected = false;
    /**
     * True from onArticleEntered until the vertical is unselected; onResume checks it so that an
     * article already entered is not entered again.
     */
    private boolean articleActive = false;
    /**
     * Set in onCreateView when the model forces an orientation other than the current one; while
     * it is true the vertical cannot become selected and the live player state is not saved.
     */
    private boolean orientationMismatch = false;

    public AudioPlayer mediaSession;
    public boolean selected;

    private ViewPager.OnPageChangeListener pageChangedListener = new SlidePageListener(this);
    /**
     * Keyed by video source; records whether an inline video was playing so playSlideMedia can
     * restart it, and is saved under "<source>_playing" keys.
     */
    private Map<String, PlayingState> mediaPlaying = new HashMap<String, PlayingState>();
    /**
     * Sources already played once across the issue; restored from every saved state, whereas the
     * per-vertical list below is restored only after a rotation.
     */
    public ArrayList<String> mediaPlayedIssueList = new ArrayList<String>();
    public ArrayList<String> mediaPlayedVerticalList = new ArrayList<String>();
    /**
     * Extra players created by newMediaSession; onPause saves and releases them, and unselection
     * releases them without saving.
     */
    ArrayList<AudioPlayer> pendingMediaSessions = new ArrayList<AudioPlayer>();
    /**
     * States of the pending players released in onPause; onResume turns them back into players,
     * but only while the vertical is selected.
     */
    private ArrayList<Bundle> savedMediaStates = new ArrayList<Bundle>();
    /**
     * When true, a vertical shown in the wrong orientation is hidden altogether instead of being
     * covered by the turn overlay.
     */
    private boolean hideIfInvalidOrientation = false;

    boolean compactVertical;

    float hotzoneMargin;
    View bookmarkIcon;
    private boolean bookmarkEnabled;
    /**
     * Static, so every instance shares it and each call to newInstance replaces it; unlike the
     * other inputs it is not kept in the arguments Bundle.
     */
    static BookmarkStore sIssueCallback;
    /**
     * Copied from the model when it has an overlay; 1 minus this value is the lowest alpha the
     * slide deck is faded to.
     */
    private float overlayAlpha;
    /**
     * Computed in onCreate and used to scale the issue size, the parser output and both adapters.
     */
    private float scale;
    private Time articleStartTime;

    GestureDetector gestureDetector;
    private IssueSize issueSize;
    IssueBorder issueBorder;
    /**
     * Holds the main player's state from onPause until onResume, or saved state that could not be
     * restored into the player right away.
     */
    private Bundle mediaState;
    String mibPath;
    private String mibVersion;

    /**
     * Creates a new instance initialized with the given arguments.
     */
    public static VerticalFragment newInstance(int position, String path, BookmarkStore issueCallback, String issueGuid, String mibPath,
                                               float lrMargin, String verticalName, IssueSize size, boolean compactVertical, boolean enableBookmark,
                                               String mibVersion) {
        // Passes false for waitForInvalidOrientation, so a vertical in the wrong orientation gets
        // the turn overlay instead of being hidden.
        return newInstance(position, path, issueCallback, issueGuid, mibPath, lrMargin, verticalName,
                size, compactVertical, enableBookmark, mibVersion, false);
    }

    public static VerticalFragment newInstance(int position, String path, BookmarkStore issueCallback, String issueGuid, String mibPath,
                                               float lrMargin, String verticalName, IssueSize size, boolean compactVertical, boolean enableBookmark,
                                               String mibVersion, boolean waitForInvalidOrientation) {
        // All inputs except the callback go into the arguments Bundle so that a fragment recreated
        // by the framework gets them back in onCreate; the keys here must match the ones read
        // there.
        VerticalFragment f = new VerticalFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        args.putString("path", path);
        args.putString("issueGuid", issueGuid);
        args.putString("mibPath", mibPath);
        args.putFloat("hotzoneMargin", lrMargin);
        args.putString("verticalName", verticalName);
        args.putParcelable("Issue size", size);
        args.putBoolean("compactVertical", compactVertical);
        args.putBoolean("enableBookmark", enableBookmark);
        args.putString("mibVersion", mibVersion);
        args.putBoolean("hide_if_invalid_orientation", waitForInvalidOrientation);

        f.setArguments(args);
        // The last call wins for every instance, because the field is static.
        sIssueCallback = issueCallback;
        return f;
    }

    /**
     * Reads the arguments and computes the scaled issue size and border.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size is taken from the arguments below, so onCreate depends on newInstance having
        // set them.
        IssueSize size = null;
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("pos");
            issuePath = args.getString("path");
            issueGuid = args.getString("issueGuid");
            mibPath = args.getString("mibPath");
            hotzoneMargin = args.getFloat("hotzoneMargin");
            verticalName = args.getString("verticalName");
            size = args.getParcelable("Issue size");
            compactVertical = args.getBoolean("compactVertical");
            bookmarkEnabled = args.getBoolean("enableBookmark");
            mibVersion = args.getString("mibVersion");
            hideIfInvalidOrientation = args.getBoolean("hide_if_invalid_orientation");
        }

        // Restores the two flags that onSaveInstanceState wrote; "wasSelected" holds the value
        // selected had at save time.
        if(savedInstanceState != null) {
            wasSelected = savedInstanceState.getBoolean("wasSelected", false);
            returnFromExternalMedia = savedInstanceState.getBoolean("return from external media", false);
        }

        gestureDetector = new GestureDetector(getActivity(), new HotZoneGestureListener(this));
        mediaSession = new AudioPlayer(getActivity(), position);

        // Metrics of the default display and the current orientation are combined with the scaled
        // size to compute the border.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int orientation = getResources().getConfiguration().orientation;

        // The issue's height and width are multiplied by the scale and truncated to int, for
        // example 1024 by 768 at scale 1.5 gives 1536 by 1152; the border then uses these scaled
        // values.
        scale = ViewUtils.computeScale(getResources().getDisplayMetrics(), size);
        issueSize = new IssueSize((int) (size.height * scale), (int) (size.width * scale));
        issueBorder = new IssueBorder(metrics, orientation, issueSize.height, issueSize.width);

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("wasSelected", selected);
        outState.putBoolean("return from external media", returnFromExternalMedia);
        if (verticalModel != null) outState.putInt("orientation", verticalModel.orientation); // used to detect rotation since last session

        // For dual-layout models the current slide's name is saved so that onViewCreated can
        // select the same slide by name after a rotation.
        if (verticalModel != null && verticalModel.dualLayout && deckViewPager != null) {
            if(deckViewPager.getCurrentSlide() != null) outState.putString("selectedSlideId", deckViewPager.getCurrentSlide().name);
        }

        outState.putStringArrayList("media has played once issue list", mediaPlayedIssueList);
        outState.putStringArrayList("media has played once vertical list", mediaPlayedVerticalList);
        // The live player is saved only when it is active and the orientation matches; otherwise
        // any state parked in mediaState is copied across for this position so it is not lost.
        if (!orientationMismatch && mediaSession.active) {
            mediaSession.saveState(outState);
        } else if (mediaState != null) {
            AudioPlayer.transferState(mediaState, outState, position);
        }
        // Written under "<source>_playing" keys, the same ones restorePlayingState reads.
        for (Map.Entry<String, PlayingState> entry : mediaPlaying.entrySet()) {
            outState.putBoolean(entry.getKey() + "_playing", entry.getValue().playing);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the event handlers run only while
        // this fragment has a view.
        EventBus.getDefault().register(this);
        boolean orientationHasChanged = false;
        if (savedInstanceState != null) {
            int currentOrientation = getResources().getConfiguration().orientation;
            // Defaults to the current orientation, so a state saved without an "orientation"
            // entry, as when verticalModel was null, counts as no rotation.
            int lastOrientation = savedInstanceState.getInt("orientation", currentOrientation);
            orientationHasChanged = lastOrientation != currentOrientation;

            if(orientationHasChanged) {
                // The per-vertical played list is restored only when the orientation changed;
                // otherwise the list already in the field is kept.
                mediaPlayedVerticalList = savedInstanceState.getStringArrayList("media has played once vertical list");
            }

            mediaPlayedIssueList = savedInstanceState.getStringArrayList("media has played once issue list");
        }

        // orientationHasChanged can only be true when savedInstanceState is non-null, so reading
        // from it here is guarded; the first slide whose name matches becomes current.
        if (orientationHasChanged && verticalModel != null && verticalModel.dualLayout) {
            String selectedSlideTitle = savedInstanceState.getString("selectedSlideId", null);
            if (selectedSlideTitle != null && verticalModel != null && verticalModel.getSlides() != null) {
                ArrayList<Slide> slides = verticalModel.getSlides().slides;
                if(deckViewPager != null) {
                    for (int i = 0; i < slides.size(); i++) {
                        Slide s = slides.get(i);
                        if (s.name.equals(selectedSlideTitle)) {
                            deckViewPager.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
        }

        if (verticalModel != null && savedInstanceState != null) {
            // The saved state goes straight into the player only when this vertical was selected
            // before and is selected now with a matching orientation; if it was selected before
            // but not now, the state is parked in mediaState for onResume.
            if (!orientationMismatch && wasSelected && selected) {
                mediaSession.restoreState(savedInstanceState);
            } else if (wasSelected) {
                // pass to the media state to the object that will need it
                if (mediaState == null) {
                    mediaState = new Bundle();
                }
                AudioPlayer.transferState(savedInstanceState, mediaState, position);
            }

            // Playing flags are rebuilt for every video in both the slides and the tower.
            if(verticalModel.getSlides() != null) {
                for (Slide s : verticalModel.getSlides().slides) {
                    for (Block block : s.blocks) {
                        restorePlayingState(block, savedInstanceState);
                    }
                }
            }
            if (verticalModel.getTowerModel() != null) {
                for (Block block : verticalModel.getTowerModel().blocks) {
                    restorePlayingState(block, savedInstanceState);
                }
            }
        }

        // Block vertical, by overlaying a turn overlay
        if (!hideIfInvalidOrientation && verticalModel.forcedOrientation != 0) {
            View turnOverlay = view.findViewById(ViewIds.turn_overlay);
            int currentOrientation = getResources().getConfiguration().orientation;
            // The overlay is shown only when the current orientation differs from the forced one;
            // its touch listener takes the touches on it.
            if (currentOrientation != verticalModel.forcedOrientation) {
                turnOverlay.setVisibility(View.VISIBLE);
                turnOverlay.setOnTouchListener(new TouchListener(this));
            }
        }
    }

    /**
     * Every VideoElement in the block gets an entry, with false as the default when no flag was
     * saved for its source.
     */
    private void restorePlayingState(Block b, Bundle savedInstanceState) {
        for (BlockElement br : b.elements) {
            if (VideoElement.class.isInstance(br)) {
                VideoElement video = (VideoElement) br;
                PlayingState pState = new PlayingState();
                pState.playing = savedInstanceState.getBoolean(video.source + "_playing", false);
                mediaPlaying.put(video.source, pState);
            }
        }
    }

    /**
     * The main player is saved before it is released so onResume can restore it; each pending
     * player is saved to its own Bundle and the list is cleared so that none is released twice.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (mediaSession.active) {
            if (mediaState == null) {
                mediaState = new Bundle();
            }
            mediaSession.saveState(mediaState);
            mediaSession.release();
        }

        // release pending media players and move them over to a state
        for (AudioPlayer ms : pendingMediaSessions) {
            Bundle otherMediaState = new Bundle();
            ms.saveState(otherMediaState);
            ms.release();
            savedMediaStates.add(otherMediaState);
        }
        pendingMediaSessions.clear();
    }

    /**
     * Restoring happens only while selected; mediaState is set to null after use so the same state
     * is not restored on a later resume, and restored extra players go back into the pending list.
     */
    @Override
    public final void onResume() {
        if (selected) {
            if(mediaState != null) {
                mediaSession.restoreState(mediaState);
                mediaState = null;
            }
            for (Bundle ms : savedMediaStates) {
                AudioPlayer otherMediaSession = new AudioPlayer(getActivity(), AudioPlayer.DEFAULT_MODE);
                otherMediaSession.restoreState(ms);
                pendingMediaSessions.add(otherMediaSession);
            }
            savedMediaStates.clear();
            if (!articleActive) {
                onArticleEntered();
            }
        }
        // This is cleared only after onArticleEntered, so a FULLSCREEN video just returned from is
        // skipped on this resume instead of being launched again. A vertical not selected yet, as
        // after a recreation, keeps it for the selection that follows.
        if (selected) {
            returnFromExternalMedia = false;
        }
        super.onResume();
    }

    /**
     * Runs in the posting thread, which is where EventBus allows cancelEventDelivery; cancelling
     * stops the event from reaching subscribers of lower priority.
     */
    public void onEvent(ScrollToBlockEvent event) {
        if (position == event.mPosition) {
            EventBus.getDefault().cancelEventDelivery(event);
            scrollToBlock(event.mBlockID, event.mAction);
        }
    }

    /**
     * Toggles the tower between visible and invisible when the model allows double taps and has
     * slides; hiding the tower makes the deck fully opaque.
     */
    public void onEventMainThread(DoubleTapEvent event) {
        if (position == event.mPosition) {
            if (verticalModel.doubleTapEnabled && verticalModel.getSlides() != null && towerScrollView != null) {
                boolean showSlides = towerScrollView.getVisibility() != View.INVISIBLE;
                towerScrollView.setVisibility(showSlides ? View.INVISIBLE : View.VISIBLE);
                if (verticalModel.hasOverlay && deckViewPager != null) {
                    // When the tower is shown again the deck alpha follows the tower scroll: (1 -
                    // 2*scrollY/height) times overlayAlpha, floored at 1 - overlayAlpha; with
                    // height 1000, scrollY 250 and overlayAlpha 0.8 this gives 0.5 * 0.8 = 0.4,
                    // and at scrollY 500 the floor gives 0.2.
                    float alpha = 1.0f - (((float) towerScrollView.getScrollY() * 2.f) / (float) issueSize.height);
                    alpha *= overlayAlpha;
                    if (alpha < 1.0f - overlayAlpha) {
                        alpha = 1.0f - overlayAlpha;
                    }
                    deckViewPager.setAlpha(showSlides ? 1.0f : alpha);
                }
            }
        }
    }

    public void onEventMainThread(TransitionEvent event) {
        if (position == event.mPosition) {
            Logger.log("VerticalFragment", "TransitionEvent received!");

            // A TransitionEvent without a transition means returning to the first slide with a
            // default DeckTransition.
            if (event.mTransition == null) {
                Logger.log("VerticalFragment", "Empty TransitionEvent!");
                // ignore when already on the first slide and not scrolling
                if(deckViewPager.getCurrentItem() == 0 && (deckViewPager.scroller == null || deckViewPager.scroller.isFinished())) {
                    return;
                }
                Logger.log("VerticalFragment", "Changing to view 0!");
                deckViewPager.transitionTo(0, new DeckTransition());
                return;
            }

            ItemList slideItemList = verticalModel.getSlides();
            if (slideItemList == null) {
                return;
            }

            ArrayList<Slide> slides = slideItemList.slides;
            int nextScreen = 0;
            // Matching ignores case and the loop does not break, so the last matching slide wins
            // and no match leaves 0; for slides "Intro", "Map" and "map" with target "MAP" the
            // result is 2.
            for (int i = 0; i < slides.size(); i++) {
                Slide s = slides.get(i);
                if (s.name.equalsIgnoreCase(event.mTransition.targetSlide)) {
                    nextScreen = i;
                }
            }
            Logger.log("VerticalFragment", "not empty, changing to position " + nextScreen);
            deckViewPager.transitionTo(nextScreen, event.mTransition);

        }
    }

    public void onEventMainThread(VerticalSelectedEvent event) {
        // An event for another position or another issue unselects this vertical, but only if it
        // was selected.
        if (event.mPosition != position || !issueGuid.equals(event.mIssueGUID)) {
            if (selected) {
                selected = false;

                // Non-autoplay AUDIO elements in the slides and the tower are paused through
                // MediaActionHandler.
                if (verticalModel.getSlides() != null && !verticalModel.getSlides().slides.isEmpty()) {
                    for (Slide s : verticalModel.getSlides().slides) {
                        for (Block b : s.blocks) {
                            for (BlockElement br : b.elements) {
                                if (VideoElement.class.isInstance(br)) {
                                    VideoElement video = (VideoElement) br;
                                    if (video.mediaType == MediaMode.AUDIO && !video.autoplay) {
                                        MediaActionHandler.playVideo(getActivity(), getView(), mediaSession, b, video, "pause", verticalModel.articleName, issueGuid);
                                    }
                                }
                            }
                        }
                    }
                }
                if (verticalModel.getTowerModel() != null && !(verticalModel.getTowerModel().blocks.isEmpty())) {
                    for (Block b : verticalModel.getTowerModel().blocks) {
                        for (BlockElement br : b.elements) {
                            if (VideoElement.class.isInstance(br)) {
                                VideoElement video = (VideoElement) br;
                                if (video.mediaType == MediaMode.AUDIO && !video.autoplay) {
                                    MediaActionHandler.playVideo(getActivity(), getView(), mediaSession, b, video, "pause", verticalModel.articleName, issueGuid);
                                }
                            }
                        }
                    }
                }

                Logger.log(TAG, "onVerticalUnselected " + position);
                // Pausing the current slide also records which inline videos were playing, so they
                // can be restarted later.
                if (deckViewPager != null) {
                    Slide s = deckViewPager.getCurrentSlide();
                    if (s != null) {
                        pauseSlideMedia(s);
                    }
                }
                if (towerScrollView != null) {
                    towerScrollView.refreshBlockVisibility();
                }

                // The main player is stopped but kept, while the pending players are released and
                // dropped.
                mediaSession.stop();
                for (AudioPlayer ms : pendingMediaSessions) {
                    ms.release();
                }
                pendingMediaSessions.clear();

                articleActive = false;

                AnalyticsEvent event2 = new AnalyticsEvent();
                event2.mEventDescription = "Article Viewed";
                if (verticalModel != null) {
                    event2.mParameters.put("article", verticalModel.articleName);
                }
                event2.mParameters.put("issue", issueGuid);

                if (articleStartTime != null) {
                    Time timeNow = new Time();
                    timeNow.setToNow();
                    // seconds since onArticleEntered
                    int duration = (int) ((timeNow.toMillis(false) - articleStartTime.toMillis(false)) / 1000);
                    event2.mParameters.put("duration", String.valueOf(duration));
                }
                EventBus.getDefault().post(event2);
            }
        } else {

            // Selection requires a matching orientation; with a mismatch, selected is forced to
            // false and the article is not entered, and an already selected vertical is not
            // entered a second time.
            boolean selectionChanged = !orientationMismatch && !selected;
            selected = !orientationMismatch;
            if (selectionChanged) {
                onArticleEntered();
            }
        }
    }

    /**
     * Media on the current slide is played only when the pager is not in the middle of a
     * transition; the tower takes the returnFromExternalMedia flag and returns its new value, so
     * the tower and the slides share the single FULLSCREEN guard.
     */
    private void onArticleEntered() {
        Logger.log(TAG, "onVerticalSelected " + position);
        Slide currentSlide = deckViewPager.getCurrentSlide();
        if (currentSlide != null && !deckViewPager.transitioning) {
            playSlideMedia(currentSlide);
        }
        if (towerScrollView != null) {
            returnFromExternalMedia = towerScrollView.updateBlockVisibility(returnFromExternalMedia);
        }

        articleStartTime = new Time();
        articleStartTime.setToNow();
        AnalyticsEvent event = new AnalyticsEvent();
        event.mEventDescription = "Article Entered";
        event.mParameters.put("issue", issueGuid);
        event.mParameters.put("article", verticalModel.articleName);
        EventBus.getDefault().post(event);
        articleActive = true;
    }

    void playSlideMedia(Slide slide) {
        currentSlideId = slide.name;
        for (Block b : slide.blocks) {
            // Blocks whose popup is not initially visible are skipped, so their media starts only
            // when showBlock opens them.
            if (b.popup != null && !b.popup.initiallyVisible) continue;

            for (BlockElement br : b.elements) {
                if (VideoElement.class.isInstance(br)) {
                    VideoElement video = (VideoElement) br;
                    // A video with a zIndex other than 0 is played through a player, and one with
                    // zIndex 0 is treated as an inline view to resume.
                    if (video.zIndex != 0) {
                        // Each sound effect gets a new player from newMediaSession, so it does not
                        // interrupt the main player.
                        if (video.mediaType == MediaMode.SOUNDEFFECT) { // sound effect, like click
                            MediaActionHandler.playVideo(getActivity(), getView(), newMediaSession(), b, video, "play", verticalModel.articleName, issueGuid);
                            continue;
                        }

                        // The flag is set before playing, so a FULLSCREEN video launches once and
                        // is skipped until onResume clears the flag.
                        if (video.mediaType == MediaMode.FULLSCREEN) {
                            if (returnFromExternalMedia) {
                                continue;
                            }
                            returnFromExternalMedia = true;
                        }
                        // A zIndex equal to SOUNDEFFECT_TYPE plays once per issue and one equal to
                        // AUDIO_TYPE plays once per vertical, tracked by source in the two played
                        // lists.
                        if (video.zIndex == VideoElement.SOUNDEFFECT_TYPE) {
                            if (mediaPlayedIssueList.contains(video.source)) {
                                continue;
                            }
                            mediaPlayedIssueList.add(video.source);
                        }
                        if (video.zIndex == VideoElement.AUDIO_TYPE) {
                            if (mediaPlayedVerticalList.contains(video.source)) {
                                continue;
                            }
                            mediaPlayedVerticalList.add(video.source);
                        }
                        MediaActionHandler.playVideo(getActivity(), getView(), mediaSession, b, video, "play", verticalModel.articleName, issueGuid);
                    } else {
                        // The inline view is found by the id ViewUtils.positiveHash derives from
                        // the source, and it is started only if it was recorded as playing and is
                        // not playing already.
                        AlvaVexVideoView videoView = (AlvaVexVideoView) getView().findViewById(ViewUtils.positiveHash(video.source));
                        if (videoView != null) {
                            PlayingState pState = mediaPlaying.get(video.source);
                            if (pState != null && pState.playing) {
                                if (videoView.isPlaying() == false) {
                                    videoView.start();
                                }
                            }
                        }
                    }
                } else if (WebClickable.class.isInstance(br)) {
                    WebClickable webClickable = (WebClickable) br;
                    // Marked as inside the zone here; pauseSlideMedia marks it as outside again.
                    webClickable.setInsideZone(true);

                } else if (ClickableArea.class.isInstance(br)) {
                    ClickableArea clickableArea = (ClickableArea) br;
                    // Areas triggered by becoming visible open as soon as their slide's media
                    // plays.
                    if (clickableArea.trigger == TriggerType.Visible) {
                        clickableArea.open(getActivity());
                    }

                } else if (Animation.class.isInstance(br)) {
                    Animation animation = (Animation) br;
                    // Autoplay animations start here and are stopped in pauseSlideMedia.
                    if (animation.autoPlay) {
                        animation.start();
                    }

                }
            }
        }
    }

    /**
     * Only INLINE videos are paused here; their playing state is captured before the pause so
     * playSlideMedia can resume them, and the pause is sent even when no view is found.
     */
    void pauseSlideMedia(Slide slide) {
        for (Block b : slide.blocks) {
            for (BlockElement br : b.elements) {
                if (VideoElement.class.isInstance(br)) {
                    VideoElement video = (VideoElement) br;
                    if (video.mediaType == MediaMode.INLINE) {
                        AlvaVexVideoView videoView = (AlvaVexVideoView) getView().findViewById(ViewUtils.positiveHash(video.source));
                        if (videoView != null) {
                            PlayingState pState = new PlayingState();
                            pState.playing = videoView.isPlaying();
                            mediaPlaying.put(video.source, pState);
                        }
                        MediaActionHandler.playVideo(getActivity(), getView(), mediaSession, b, video, "pause", verticalModel.articleName, issueGuid);
                    }
                } else if (WebClickable.class.isInstance(br)) {
                    WebClickable webClickable = (WebClickable) br;
                    webClickable.setInsideZone(false);

                } else if (Animation.class.isInstance(br)) {
                    Animation animation = (Animation) br;
                    if (animation.autoPlay) {
                        animation.stop();
                    }
                }
            }
        }
    }

    /**
     * Parses vertical.xml and builds the slide deck and tower views.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when there is no container or when vertical.xml cannot be parsed; the
        // parser gets the current orientation, the scale and mibPath.
        VerticalView rootView = null;

        if (container == null) {
            Logger.log(TAG, "No container for view, no view created");
        } else {
            Logger.log("VerticalFragment", "Creating view for " + issuePath);
            verticalModel = null;
            if (issuePath != null) {
                try {
                    verticalModel = VerticalParser.parse(issuePath + "/vertical.xml", getResources()
                            .getConfiguration().orientation, true, scale, mibPath);
                } catch (SAXException e) {
                    // A SAXException is only printed; verticalModel stays null, which the check
                    // below turns into a null view.
                    e.printStackTrace();
                }
                if (verticalModel == null) {
                    Logger.log(TAG, "No vertical.xml for vertical, no view created");
                    return rootView;
                }
            }
            // A mismatch needs a non-zero forced orientation that differs from the current
            // configuration's orientation.
            orientationMismatch = verticalModel.forcedOrientation != 0 && verticalModel.forcedOrientation != getResources()
                    .getConfiguration().orientation;

            rootView = (VerticalView) inflater.inflate(LayoutIds.vertical, container, false);
            // A hidden vertical returns before the deck and tower are set up.
            if (orientationMismatch && hideIfInvalidOrientation) {
                rootView.setVisibility(View.GONE);
                return rootView;
            }

            // The bookmark icon is moved down by the border's top and, unless the vertical is
            // compact, left by its side; its state task starts only when a callback was supplied.
            if (bookmarkEnabled) {
                bookmarkIcon = rootView.findViewById(ViewIds.bookmarkIcon);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookmarkIcon.getLayoutParams();
                params.topMargin = params.topMargin + issueBorder.top;
                if (!compactVertical) {
                    params.rightMargin = params.rightMargin + issueBorder.side;
                }
                bookmarkIcon.setLayoutParams(params);
                bookmarkIcon.setOnClickListener(new ClickListener(this));
                if (sIssueCallback != null) {
                    new BookmarkStateTask(this).execute(new String[0]);
                }
            }

            ItemList slideItemList = verticalModel.getSlides();
            deckViewPager = (DeckViewPager) rootView.findViewById(ViewIds.deckViewPager);
            // The deck gets the same position, hot-zone margin, border and compact setting as the
            // tower, and its indicator reports page changes to pageChangedListener.
            if (slideItemList != null) {
                deckViewPager.setVerticalPosition(position);
                deckViewPager.setHotZoneMargin(hotzoneMargin);
                deckViewPager.setIssueBorder(issueBorder);
                deckViewPager.setCompact(compactVertical);

                SlideAdapter slideAdapter = new SlideAdapter(slideItemList.slides, getActivity(), issueSize, scale);
                deckViewPager.setAdapter(slideAdapter);
                DeckViewSlideIndicator deckViewSlideIndicator =
                        (DeckViewSlideIndicator) rootView.findViewById(ViewIds.deckViewIndicator);
                deckViewSlideIndicator.setDeckViewPager(deckViewPager);
                deckViewSlideIndicator.setOnPageChangedListener(pageChangedListener);

                // In portrait on a vertical that is not compact, the indicator is moved right by
                // the border's side to stay inside the issue area.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        && !compactVertical) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) deckViewSlideIndicator.getLayoutParams();
                    params.leftMargin = params.leftMargin + issueBorder.side;
                    deckViewSlideIndicator.setLayoutParams(params);
                }

                // The indicator is hidden with zero or one slide, and an empty deck gets a black
                // background.
                if (deckViewPager.getCount() <= 1) {
                    deckViewSlideIndicator.setVisibility(View.GONE);
                    if (deckViewPager.getCount() == 0) {
                        deckViewPager.setBackgroundColor(Color.BLACK);
                    }
                }
            } else {
                deckViewPager.setVisibility(View.GONE);
            }

            TowerModel towerModel = verticalModel.getTowerModel();
            towerScrollView = (TowerScrollView) rootView.findViewById(ViewIds.TowerView);
            if (towerModel != null) {
                TowerScrollAdapter adapter = new TowerScrollAdapter(getActivity(), scale, null,
                        verticalModel.getTowerModel().blocks, issueBorder, mibVersion);

                towerScrollView.setVerticalPosition(position);
                towerScrollView.configure(issueSize, compactVertical, issueGuid, hotzoneMargin);
                towerScrollView.setParentFragment(this);
                towerScrollView.setCompact(compactVertical);

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) towerScrollView.getLayoutParams();
                p.topMargin = p.topMargin + issueBorder.top;
                // The tower's height is the smaller of the screen height and the scaled issue
                // height, for example 1536 on a 1920-pixel screen.
                p.height = Math.min(metrics.heightPixels, issueSize.height);
                towerScrollView.setLayoutParams(p);

                TowerContentView tower = (TowerContentView) inflater.inflate(
                        LayoutIds.tower, towerScrollView, false);
                tower.setTowerModel(towerModel);
                // The content view's minimum height is the adapter's total height, so the scroll
                // view can reach the last block.
                tower.setMinimumHeight(adapter.totalHeight);
                towerScrollView.addView(tower);
                towerScrollView.setAdapter(adapter);
                // Only overlay verticals register for scroll callbacks; without an overlay, tower
                // scrolling leaves the deck's alpha unchanged.
                if (verticalModel.hasOverlay) {
                    View vertFrame = rootView.findViewById(ViewIds.verticalFrame);
                    vertFrame.setBackgroundColor(verticalModel.backgroundColor);
                    overlayAlpha = verticalModel.overlayAlpha;
                    towerScrollView.setTowerScrollListener(this);
                }
            } else {
                if (towerScrollView != null) {
                    towerScrollView.setVisibility(View.GONE);
                }
            }

            // In compact portrait the deck and the tower share one LayoutParams object that is
            // issueSize.width plus the side wide and starts side pixels to the left, so with a
            // width of 576 and a side of 96 the views are 672 wide at -96; their height is capped
            // as for the tower.
            if (compactVertical) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(issueSize.width + issueBorder.side,
                            issueSize.height);
                    params.leftMargin = -issueBorder.side;
                    params.height = Math.min(metrics.heightPixels, issueSize.height);
                    deckViewPager.setLayoutParams(params);
                    towerScrollView.setLayoutParams(params);
                }
            }
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Paired with the registration in onViewCreated.
        super.onDestroyView();
        Logger.log("VerticalFragment", "Destroying view for " + issuePath);
        EventBus.getDefault().unregister(this);
    }


    /**
     * visibleSlide is height minus width and overlaySpace works out to the width; with height
     * 1536, width 1152 and overlayAlpha 0.6, scrollY 200 gives 1, exactly 384 keeps the starting
     * 0.4, 672 gives 1 - 288/1152 = 0.75, and 1200 gives about 0.29, which the floor raises to
     * 0.4.
     */
    @Override
    public final void onTowerScroll(int scrollY) {
        if (deckViewPager != null) {
            int screenHeight = issueSize.height;
            int visibleSlide = screenHeight - issueSize.width;
            int overlaySpace = screenHeight - visibleSlide;
            float alpha = (1.0f - overlayAlpha);
            if (scrollY < visibleSlide) {
                alpha = 1.0f;
            } else if (scrollY > visibleSlide) {
                float positionInOverlay = (float) (scrollY - visibleSlide);
                alpha = 1.0f - (positionInOverlay / overlaySpace);
            }
            if (alpha < 1.0f - overlayAlpha) {
                alpha = 1.0f - overlayAlpha;
            }
            deckViewPager.setAlpha(alpha);
        }
    }

    /**
     * Same as the two-argument form with a null action, which lets showBlock toggle.
     */
    public final void scrollToBlock(String id) {
        scrollToBlock(id, null);
    }

    public final void scrollToBlock(String id, String action) {
        // Looked up again from the view, hiding the field of the same name.
        TowerScrollView towerScrollView = (TowerScrollView) getView().findViewById(ViewIds.TowerView);
        // "$top" selects the first slide and scrolls the tower to 0; if the tower content has no
        // height yet, a pending scroll to 0 is set as well.
        if (id.equals("$top")) {
            deckViewPager.setCurrentItem(0);
            if (towerScrollView != null) {
                View child = towerScrollView.getChildAt(0);
                if (child != null) {
                    if (child.getHeight() == 0) {
                        towerScrollView.setPendingScroll(0);
                    }
                }
                towerScrollView.scrollTo(0, 0);
            }
            return;
        } else if (id.equals("$bottom")) {
            deckViewPager.setCurrentItem(deckViewPager.getCount() - 1);
            towerScrollView.fullScroll(View.FOCUS_DOWN);
            return;
        }

        // A block registered under this id is shown or toggled, and the search by text below still
        // runs.
        Block targetBlock = verticalModel.blocksById.get(id);
        if (targetBlock != null) {
            showBlock(id, action);
        }

        // The first slide holding a block whose text equals the id becomes current, and the method
        // returns.
        // A vertical with only a tower has no slides to search.
        ArrayList<Slide> slides = verticalModel.getSlides() != null ? verticalModel.getSlides().slides : new ArrayList<Slide>();
        for (int i = 0; i < slides.size(); ++i) {
            Slide s = slides.get(i);
            for (Block b : s.blocks) {
                if (b.text != null && b.text.equals(id)) {
                    deckViewPager.setCurrentItem(i);
                    return;
                }
            }
        }

        Block topBlock = null;
        // Tower blocks are matched by their text, and the first match is used.
        for (Block b : verticalModel.getTowerModel().blocks) {
            if (b.text != null && b.text.equals(id)) {
                topBlock = b;
                break;
            }
        }

        if (topBlock != null) {
            // The target is the block's y minus the border's top, for example 2400 - 40 = 2360; if
            // that is past the content's current height, say 2000, it is stored as a pending
            // scroll instead of scrolling now.
            int nextScroll = topBlock.y;
            nextScroll -= issueBorder.top;
            if (towerScrollView.getChildAt(0) != null) {
                if (nextScroll > towerScrollView.getChildAt(0).getHeight()) {
                    towerScrollView.setPendingScroll(nextScroll);
                    return;
                }
            }
            towerScrollView.scrollTo(0, nextScroll);
        }
    }

    /**
     * Only blocks registered as media blocks are handled, and the given action is passed on to
     * each video element.
     */
    public final void handleMediaEvent(String id, String action) {
        Logger.log("VerticalFragment", "handleMediaEvent(" + id + ", " + action + ")");
        Block b = verticalModel.mediaBlocks.get(id);
        if (b != null) {
            for (BlockElement br : b.elements) {
                if (VideoElement.class.isInstance(br)) {
                    VideoElement video = (VideoElement) br;
                    if (video.mediaType == MediaMode.SOUNDEFFECT) {
                        MediaActionHandler.playVideo(getActivity(), getView(), newMediaSession(), b, video, action, verticalModel.articleName, issueGuid);
                    } else {
                        // Once the FULLSCREEN flag is set, the method returns and skips the
                        // block's remaining elements as well.
                        if (video.mediaType == MediaMode.FULLSCREEN) {
                            if (returnFromExternalMedia) {
                                return;
                            }
                            returnFromExternalMedia = true;
                        }
                        MediaActionHandler.playVideo(getActivity(), getView(), mediaSession, b, video, action, verticalModel.articleName, issueGuid);
                    }
                }
            }
        }
    }

    /**
     * The block's popup is read without a check, so ids passed here must belong to blocks that
     * have a popup.
     */
    public final void showBlock(String id, String action) {
        // Sound effects in an opened block each get a player from this provider, keeping the main
        // player free.
        SoundEffectPlayer soundEffectPlayer = new SoundEffectPlayerProvider(this);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentActivity activity = getActivity();
        AudioPlayer player = mediaSession;
        View rootView = getView();
        IssueContent model = verticalModel;
        String guid = this.issueGuid;
        Block block = model.blocksById.get(id);
        if (block != null) {
            String popupGroup = block.popup.radioGroup;
            // Modal popups are shown as a BlockFragment dialog tagged "modal_popup"; other popups
            // are views in this layout that are shown or hidden.
            if (block.popup.type == PopupType.MODAL) {
                BlockFragment popupFragment = BlockFragment.newInstance(block, model.dualLayout);
                if (popupGroup != null) {
                    MediaActionHandler.closePopupGroup(rootView, model, popupGroup);
                }
                // only one modal popup at a time
                Fragment previous = fragmentManager.findFragmentByTag("modal_popup");
                if (previous != null) {
                    fragmentManager.beginTransaction().remove(previous).commit();
                }
                // With the action "close" the existing modal popup is only removed; any other
                // action, or none, shows a new one styled by its animation, where ZOOM and FLIP
                // have their own styles and anything else uses the default.
                if (action == null || !action.equals("close")) {
                    int style = StyleIds.ModalPopup;
                    if (block.popup.animation != null) {
                        switch (block.popup.animation) {
                            case ZOOM:
                                style = StyleIds.ModalPopup_zoom;
                                break;
                            case FLIP:
                                style = StyleIds.ModalPopup_flip;
                                break;
                            default:
                                break;
                        }
                    }
                    popupFragment.setStyle(DialogFragment.STYLE_NO_TITLE, style);
                    popupFragment.show(fragmentManager, "modal_popup");
                }
            } else {
                // The view is found by the id derived from the block's text; "open" closes the
                // radio group and shows the view, "close" hides it, and no action toggles it.
                View blockView = rootView.findViewById(ViewUtils.positiveHash(block.text));
                boolean opened = false;
                if (blockView != null) {
                    if (action != null) {
                        if (action.equals("open")) {
                            if (popupGroup != null) {
                                MediaActionHandler.closePopupGroup(rootView, model, popupGroup);
                            }
                            blockView.setVisibility(View.VISIBLE);
                            opened = true;
                        } else if (action.equals("close")) {
                            blockView.setVisibility(View.GONE);
                        }
                    } else if (blockView.getVisibility() == View.VISIBLE) {
                        blockView.setVisibility(View.GONE);
                    } else {
                        // no action given: toggle
                        if (popupGroup != null) {
                            MediaActionHandler.closePopupGroup(rootView, model, popupGroup);
                        }
                        blockView.setVisibility(View.VISIBLE);
                        opened = true;
                    }
                }
                if (opened) {
                    for (BlockElement br : block.elements) {
                        if (VideoElement.class.isInstance(br)) {
                            VideoElement video = (VideoElement) br;
                            // Only videos with a non-zero zIndex are started when the block opens.
                            if (video.zIndex != 0) {
                                if (video.mediaType == MediaMode.SOUNDEFFECT) {
                                    MediaActionHandler.playVideo(activity, rootView, soundEffectPlayer.createPlayer(), block, video, "play", model.articleName, guid);
                                    continue;
                                }
                                MediaActionHandler.playVideo(activity, rootView, player, block, video, "play", model.articleName, guid);
                            }
                        } else if (WebClickable.class.isInstance(br)) {
                            ((WebClickable) br).setInsideZone(true);
                        } else if (ClickableArea.class.isInstance(br)) {
                            ClickableArea clickableArea = (ClickableArea) br;
                            if (clickableArea.trigger == TriggerType.Visible) {
                                clickableArea.open(activity);
                            }
                        }
                    }
                } else {
                    for (BlockElement br : block.elements) {
                        if (WebClickable.class.isInstance(br)) {
                            ((WebClickable) br).setInsideZone(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the first ClickableArea whose triggerId equals the id, searching slides before the
     * tower; the labelled breaks leave all loops at the first match, and nothing happens when
     * there is none.
     */
    public final void fireTrigger(String id) {
        FragmentActivity activity = getActivity();
        IssueContent model = verticalModel;
        ClickableArea trigger = null;
        // slides first, then the tower
        if (model.getSlides() != null && model.getSlides().slides != null) {
            slideSearch:
            for (Slide slide : model.getSlides().slides) {
                for (Block block : slide.blocks) {
                    for (BlockElement br : block.elements) {
                        if (ClickableArea.class.isInstance(br)) {
                            ClickableArea clickableArea = (ClickableArea) br;
                            if (clickableArea.triggerId != null && clickableArea.triggerId.equals(id)) {
                                trigger = clickableArea;
                                break slideSearch;
                            }
                        }
                    }
                }
            }
        }
        if (trigger == null) {
            TowerModel towerModel = model.getTowerModel();
            if (towerModel != null) {
                towerSearch:
                for (Block block : towerModel.blocks) {
                    for (BlockElement br : block.elements) {
                        if (ClickableArea.class.isInstance(br)) {
                            ClickableArea clickableArea = (ClickableArea) br;
                            if (clickableArea.triggerId != null && clickableArea.triggerId.equals(id)) {
                                trigger = clickableArea;
                                break towerSearch;
                            }
                        }
                    }
                }
            }
        }
        if (trigger != null) {
            trigger.open(activity);
        }
    }

    /**
     * Requires the model parsed in onCreateView.
     */
    public final String getArticleName() {
        return verticalModel.articleName;
    }

    /**
     * Each call creates a DEFAULT_MODE player whose completion listener gets this fragment and the
     * player; it is added to the pending list so that onPause saves and releases it and
     * unselection releases it.
     */
    public final AudioPlayer newMediaSession() {
        AudioPlayer player = new AudioPlayer(getActivity(), AudioPlayer.DEFAULT_MODE);
        player.completionListener = new CompletionListener(this, player);
        pendingMediaSessions.add(player);
        return player;
    }
}
