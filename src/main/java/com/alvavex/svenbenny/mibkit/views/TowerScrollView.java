/*
 * A vertical ScrollView that keeps only the content near the scroll position attached, through a
 * TowerScrollAdapter, and reacts to tower model blocks coming into view. Each touch goes first to
 * a tap detector and, if it landed on a slide show pager, to that pager. Unless the scroll
 * detector handles it, the touch then goes through the normal scroll handling, which marks
 * dragging and posts transition events. onScrollChanged adds up scroll changes and calls
 * updateContent once they pass a threshold or reach an edge, and updateContent detaches and
 * attaches adapter views for the new range. updateBlockVisibility pauses, stops or starts the
 * media, clickables and animations of blocks leaving or entering the visible band. Scroll and
 * adapter state are saved and, if no adapter is set yet, held until setAdapter.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.events.TransitionEvent;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.Animation;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.ClickableView;
import com.alvavex.svenbenny.mibkit.model.MediaMode;
import com.alvavex.svenbenny.mibkit.model.TowerModel;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.VideoElement;
import com.alvavex.svenbenny.mibkit.model.WebClickable;
import com.alvavex.svenbenny.mibkit.utils.Utils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.MediaActionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class TowerScrollView extends ScrollView {
    private TowerScrollAdapter adapter;
    /**
     * Number of view heights kept attached above the scroll top; the range below reaches one
     * height further. setOffscreenPageLimit keeps it at 1 or more.
     */
    private int offscreenPageLimit = 1;
    private GestureDetector scrollDetector;
    private GestureDetector pagerDetector;
    private SlideShowViewPager slideShowPager;
    /**
     * Becomes true once the slide show pager reports swiping in this gesture; a double tap cancels
     * the slide show only while this is still false.
     */
    private boolean slideShowConsumed;
    private TowerScrollListener scrollListener;
    /**
     * Scroll position at the last counted drag step or lift. onTouchEvent measures movement
     * against it, and onScrollChanged posts a transition event when the view is back at it.
     */
    int lastScrollY;
    /**
     * Set when a move scrolls past the threshold; VerticalView reads it and, while it is set, no
     * longer hands touches to the pager or marks taps.
     */
    boolean dragging = false;
    boolean tocMode = false;
    /**
     * Scroll offset applied at the next measure; -1 means none.
     */
    private int pendingScroll = -1;
    boolean compact = false;
    /**
     * Scroll change summed since the last content update made by onScrollChanged; it is reset to 0
     * after each update.
     */
    private int scrollDelta = 0;
    /**
     * Scroll position at which updateContent last found the frame; the difference to the current
     * position decides which strips to detach and attach.
     */
    private int lastUpdateScrollY = 0;
    private DisplayMetrics displayMetrics;
    private int orientation;
    private VerticalFragment parentFragment;
    /**
     * Scroll and adapter state restored while no adapter was set; setAdapter applies them and
     * resets this to -1.
     */
    private int pendingRestoreScroll = -1;
    private Parcelable pendingState = null;
    private ClassLoader pendingClassLoader = null;
    private String tag;
    /**
     * Becomes true after the first updateContent; updateBlockVisibility does nothing until then.
     */
    private boolean populated = false;
    /**
     * Blocks whose entry actions have already run; new blocks are compared against it so each
     * block is handled once until it leaves the band.
     */
    private ArrayList<Block> visibleBlocks = new ArrayList();
    /**
     * Pixels a move must exceed before it counts as a drag; it is also the delay in milliseconds
     * before settleRunnable runs after a lift.
     */
    private final int scrollThreshold = 100;
    /**
     * Posted with the threshold delay after a lift that moved the view.
     */
    private final ScrollIdleChecker settleRunnable;
    IssueSize issueSize;
    float scale;
    IssueBorder layoutMetrics;
    /**
     * Index of this tower, -1 until set; it is copied into every TransitionEvent.
     */
    int verticalPosition;

    public TowerScrollView(Context context) {
        this(context, null);
    }

    public TowerScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TowerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.settleRunnable = new ScrollIdleChecker(this);
        this.slideShowPager = null;
        this.slideShowConsumed = false;
        this.scrollListener = null;
        // When scrollDetector reports an event as handled, onTouchEvent skips the ScrollView's own
        // scrolling for it.
        this.scrollDetector = new GestureDetector(context, new TowerGestureListener(this));
        this.pagerDetector = new GestureDetector(context, new TapGestureListener(this));
        this.setSmoothScrollingEnabled(true);
        this.verticalPosition = -1;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.orientation = context.getResources().getConfiguration().orientation;
    }

    public void setVerticalPosition(int newPosition) {
        this.verticalPosition = newPosition;
    }

    public void setParentFragment(VerticalFragment fragment) {
        this.parentFragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ViewGroup towerFrame = (ViewGroup)this.findViewById(ViewIds.towerFrame);
        boolean postres = false;
        // A touch on a slide show pager is always intercepted, so onTouchEvent can forward it
        // there and still watch for double taps; the pager is remembered for the rest of the
        // gesture.
        SlideShowViewPager checkSlide = Utils.findViewUnderTouch(towerFrame, event, SlideShowViewPager.class);
        this.slideShowConsumed = false;
        if(checkSlide != null) {
            this.slideShowPager = checkSlide;
            postres = true;
        } else {
            // An image stacked above a web view keeps the touch for this view.
            boolean isZoom = false;
            WebView checkZoom = Utils.findViewUnderTouch(towerFrame, event, WebView.class);
            if(checkZoom != null) {
                ImageView checkImg = Utils.findViewUnderTouch(towerFrame, event, ImageView.class);
                if(checkImg != null) {
                    int imgIdx = towerFrame.indexOfChild(checkImg);
                    int zoomIdx = towerFrame.indexOfChild(checkZoom);
                    // A larger child index is drawn later and so lies on top; an image at index 3
                    // over a web view at index 1 is intercepted. indexOfChild returns -1 for views
                    // that are not direct children, so both must be children of the frame.
                    if(imgIdx != -1 && zoomIdx != -1 && imgIdx > zoomIdx) {
                        isZoom = true;
                    }
                }
            }

            if(isZoom) {
                return true;
            }

            postres = super.onInterceptTouchEvent(event);
        }

        return postres;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        boolean double_tap = false;
        boolean scrolled = false;
        // The tap detector sees every event first, and its result is treated as a double tap.
        double_tap = this.pagerDetector.onTouchEvent(event);
        int scrollDelta = 0;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if(this.slideShowPager != null) {
            // A double tap before the slide show has swiped cancels the slide show's gesture and
            // stops forwarding; the tower's own handling then continues.
            if(double_tap && !this.slideShowConsumed) {
                int adjustedAction = event.getAction();
                event.setAction(MotionEvent.ACTION_CANCEL);
                this.slideShowPager.dispatchTouchEvent(event);
                event.setAction(adjustedAction);
                this.slideShowPager = null;
                this.slideShowConsumed = false;
            } else if(this.slideShowPager.dispatchTouchEvent(event)) {
                if(this.slideShowPager.swiping) {
                    this.slideShowConsumed = true;
                    result = true;
                    return result;
                }
            } else {
                this.slideShowPager = null;
                this.slideShowConsumed = false;
            }
        }

        if(!this.scrollDetector.onTouchEvent(event)) {
            if(this.lastScrollY != this.getScrollY()) {
                scrolled = true;
            }

            // This local value shadows the field of the same name and only measures movement since
            // lastScrollY.
            scrollDelta = Math.abs(this.lastScrollY - this.getScrollY());
            if(action == MotionEvent.ACTION_MOVE) {
                // With lastScrollY 400 and the scroll now at 520, the delta is 120, which is over
                // 100, so the move becomes a drag, the reference moves to 520 and a transition
                // event is posted; at 480 nothing happens yet.
                if(scrolled && scrollDelta > this.scrollThreshold) {
                    this.lastScrollY = this.getScrollY();
                    this.dragging = true;
                    this.postTransitionEvent();
                }
            } else if(action == MotionEvent.ACTION_UP) {
                if(scrolled) {
                    this.lastScrollY = this.getScrollY();
                    // After a lift that moved the view, the settle check runs 100 ms later.
                    this.getHandler().postDelayed(this.settleRunnable, this.scrollThreshold);
                }
            }

            result = super.onTouchEvent(event);
        }

        return result;
    }

    public void setTowerScrollListener(TowerScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.scrollDelta += t - oldt;
        int scrollDeltaAbs = Math.abs(this.scrollDelta);
        // With a height of 1000 and a limit of 1, an update happens once the summed change passes
        // 500, for example after scrolls of 300 and then 250. It also happens on any change that
        // reaches the top (t at or below 0) or the bottom of the adapter's content height, so edge
        // content is attached.
        if(scrollDeltaAbs > this.getHeight() * this.offscreenPageLimit / 2 || scrollDeltaAbs > 0 && (t <= 0 || t + this.getHeight() >= this.adapter.getContentHeight())) {
            this.updateContent(false);
            this.scrollDelta = 0;
        }

        if(this.scrollListener != null) {
            this.scrollListener.onTowerScroll(t);
        }

        // Landing back on the last drag or lift position also posts a transition event.
        if(this.lastScrollY == this.getScrollY()) {
            this.postTransitionEvent();
        }

    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Every direct scroll, including pending and restored ones, posts a transition event.
        this.postTransitionEvent();
    }

    final void postTransitionEvent() {
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        // seePos is the screen's bottom edge in content coordinates, using the display height
        // rather than the view height.
        int seePos = this.getScrollY() + metrics.heightPixels;
        TowerContentView frame = (TowerContentView)this.findViewById(ViewIds.towerFrame);
        if(frame != null) {
            TowerModel model = frame.getTowerModel();
            boolean changed = false;
            TransitionEvent nte = new TransitionEvent();
            nte.mPosition = this.verticalPosition;
            // The event carries the transition of the last block, in model order, whose top lies
            // more than half a screen above seePos. With a 1920 screen at scroll 0, a block at y
            // 900 counts (900 + 960 < 1920) and one at y 1000 does not. If blocks have transitions
            // but none passes, the event is still posted with mTransition unset.
            Iterator iterator = model.blocks.iterator();

            while(iterator.hasNext()) {
                Block block = (Block)iterator.next();
                if(block.hasTransition()) {
                    changed = true;
                    if(block.y + metrics.heightPixels / 2 < seePos) {
                        nte.mTransition = block.transition;
                    }
                }
            }

            if(changed) {
                EventBus.getDefault().post(nte);
            }
        }

    }

    public final void refreshBlockVisibility() {
        this.updateBlockVisibility(false);
    }

    // Returns whether a fullscreen video was started.
    public final boolean updateBlockVisibility(boolean ignoreFullscreen) {
        boolean isFullscreenPlaying = false;
        Logger.debug("TowerView", "blockVisibilityCheck(" + ignoreFullscreen + ") VerticalPos: " + this.verticalPosition + " hasPopulated?" + this.populated);
        TowerContentView frame = (TowerContentView)this.findViewById(ViewIds.towerFrame);
        if(frame != null && this.populated) {
            TowerModel model = frame.getTowerModel();
            DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
            // The band runs from 100 pixels above the scroll top to the screen's bottom, in
            // content coordinates.
            int ssY = this.getScrollY() - 100;
            int seY = this.getScrollY() + metrics.heightPixels;
            ArrayList<Block> toTrash = new ArrayList();
            boolean active;
            // Without a parent fragment the tower counts as selected. If the fragment is not
            // selected, every visible block is dropped and nothing is shown.
            if(this.parentFragment != null) {
                active = this.parentFragment.selected;
            } else {
                active = true;
            }

            for(Block visibleBlock : this.visibleBlocks) {
                int blockYPos = visibleBlock.y;
                int blockHeight = visibleBlock.height;
                // A visible block stays while its top is within its own height of the band. With a
                // band of 900 to 2920, a block at y 700 that is 300 tall stays (700 >= 600).
                // Because a block only enters strictly inside the band, a block near an edge does
                // not leave and re-enter on every small scroll.
                if(active && blockYPos >= ssY - blockHeight && blockYPos <= seY + blockHeight) {
                    continue;
                }

                toTrash.add(visibleBlock);
            }

            this.visibleBlocks.removeAll(toTrash);

            // For leaving blocks, inline videos are paused, web clickables are marked outside
            // their zone and auto-playing animations are stopped.
            for(Block trashed : toTrash) {
                Iterator elements = trashed.elements.iterator();

                while(elements.hasNext()) {
                    BlockElement element = (BlockElement)elements.next();
                    if(VideoElement.class.isInstance(element)) {
                        VideoElement video = (VideoElement)element;
                        if(this.parentFragment != null && video.mediaType == MediaMode.INLINE) {
                            MediaActionHandler.playVideo(this.getContext(), this, this.parentFragment.mediaSession, trashed, video, "pause", this.parentFragment.getArticleName(), this.tag);
                        }
                    } else if(WebClickable.class.isInstance(element)) {
                        ((WebClickable)element).setInsideZone(false);
                    } else if(Animation.class.isInstance(element)) {
                        Animation animation = (Animation)element;
                        if(animation.autoPlay) {
                            animation.stop();
                        }
                    }
                }
            }

            if(!active) {
                isFullscreenPlaying = false;
            } else {
                ArrayList<Block> toShow = new ArrayList();

                for(Block candidate : model.blocks) {
                    int blockYPos = candidate.y;
                    // A block enters only when its top lies strictly inside the band; blocks
                    // already visible are removed so their entry actions are not repeated.
                    if(blockYPos > ssY && blockYPos < seY) {
                        toShow.add(candidate);
                    }
                }

                toShow.removeAll(this.visibleBlocks);
                isFullscreenPlaying = false;

                for(Block shown : toShow) {
                    // Blocks with an unmet condition are skipped, but they are still added to
                    // visibleBlocks below, so they are not retried until they leave and enter
                    // again.
                    if(shown.condition != null && !shown.condition.satisfied) {
                        continue;
                    }

                    Iterator elements = shown.elements.iterator();

                    while(elements.hasNext()) {
                        BlockElement element = (BlockElement)elements.next();
                        if(VideoElement.class.isInstance(element)) {
                            VideoElement video = (VideoElement)element;
                            // Videos with zIndex 0 are not started here.
                            if(this.parentFragment != null && video.zIndex != 0) {
                                // Sound effects get a fresh media session and play without the
                                // checks below.
                                if(video.mediaType == MediaMode.SOUNDEFFECT) {
                                    MediaActionHandler.playVideo(this.getContext(), this, this.parentFragment.newMediaSession(), shown, video, "play", this.parentFragment.getArticleName(), this.tag);
                                    continue;
                                }

                                if(video.mediaType == MediaMode.FULLSCREEN) {
                                    // With ignoreFullscreen set, fullscreen videos are skipped;
                                    // otherwise they mark the result as true.
                                    if(ignoreFullscreen) {
                                        continue;
                                    }

                                    isFullscreenPlaying = true;
                                }

                                // A video of this type plays only if its source is not yet in the
                                // fragment's issue list, and is then added to it; AUDIO_TYPE below
                                // does the same with the vertical list.
                                if(video.zIndex == VideoElement.SOUNDEFFECT_TYPE) {
                                    if(this.parentFragment.mediaPlayedIssueList.contains(video.source)) {
                                        continue;
                                    }

                                    this.parentFragment.mediaPlayedIssueList.add(video.source);
                                }

                                if(video.zIndex == VideoElement.AUDIO_TYPE) {
                                    if(this.parentFragment.mediaPlayedVerticalList.contains(video.source)) {
                                        continue;
                                    }

                                    this.parentFragment.mediaPlayedVerticalList.add(video.source);
                                }

                                MediaActionHandler.playVideo(this.getContext(), this, this.parentFragment.mediaSession, shown, video, "play", this.parentFragment.getArticleName(), this.tag);
                            }
                        } else if(WebClickable.class.isInstance(element)) {
                            ((WebClickable)element).setInsideZone(true);
                        } else if(ClickableArea.class.isInstance(element)) {
                            ClickableArea area = (ClickableArea)element;
                            // Clickable areas triggered by visibility open as soon as their block
                            // enters.
                            if(this.parentFragment != null && area.trigger == TriggerType.Visible) {
                                area.open(this.parentFragment.getActivity());
                            }
                        } else if(Animation.class.isInstance(element)) {
                            Animation animation = (Animation)element;
                            if(animation.autoPlay) {
                                animation.start();
                            }
                        }
                    }
                }

                this.visibleBlocks.addAll(toShow);
            }
        }

        return isFullscreenPlaying;
    }

    public final boolean isTowerTouch(MotionEvent event) {
        ViewGroup towerFrame = (ViewGroup)this.findViewById(ViewIds.towerFrame);
        // A touch counts for the tower unless it lands on a ClickableView, inside an ImageView, or
        // on a WebView.
        boolean postres = Utils.findViewUnderTouch(towerFrame, event, ClickableView.class) == null;
        ImageView checkImg = Utils.findViewUnderTouch(towerFrame, event, ImageView.class);
        if(checkImg != null && Utils.isTouchWithin(checkImg, event)) {
            postres = false;
        }

        if(Utils.findViewUnderTouch(towerFrame, event, WebView.class) != null) {
            postres = false;
        }

        return postres;
    }

    /**
     * Runs once a scroll has settled, after the snap. The table of contents has no place its tower
     * must be brought back to, so this leaves the tower where it is.
     */
    final void scrollToTOCIfNecessary(boolean animate) {
    }

    public void setTOC(boolean newTocMode) {
        this.tocMode = newTocMode;
    }

    public void setCompact(boolean newCompact) {
        this.compact = newCompact;
    }

    public final void configure(IssueSize size, boolean textMode, String tag, float scale) {
        this.issueSize = size;
        this.tag = tag;
        // The border is computed from the display metrics and orientation captured in the
        // constructor, not the current ones.
        this.layoutMetrics = new IssueBorder(this.displayMetrics, this.orientation, this.issueSize.height, this.issueSize.width);
        this.scale = scale;
        // The right padding is applied only outside TOC and text mode, so setTOC must be called
        // before configure for it to take effect.
        if(!this.tocMode && !textMode) {
            this.setPadding(0, 0, this.layoutMetrics.side, 0);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A pending scroll is applied once, at the first measure after setPendingScroll, and then
        // cleared.
        if(this.pendingScroll != -1) {
            this.scrollTo(0, this.pendingScroll);
            this.pendingScroll = -1;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the range to keep attached, so the content is fully rebuilt and block
        // visibility refreshed.
        this.updateContent(true);
    }

    public void setPendingScroll(int y) {
        this.pendingScroll = y;
    }

    public void setAdapter(TowerScrollAdapter adapter) {
        if(this.adapter != adapter) {
            if(this.adapter != null) {
                TowerContentView oldView = (TowerContentView)this.findViewById(ViewIds.towerFrame);
                if(oldView != null) {
                    // The old adapter detaches views over the frame's whole height, with offset 0.
                    this.adapter.detachViews(0, oldView.getHeight(), oldView, 0);
                }
            }

            this.adapter = adapter;
            if(this.adapter != null) {
                TowerContentView currentView;
                // State restored before any adapter existed is applied to the new adapter first,
                // so the attach range below uses the restored scroll.
                if(this.pendingRestoreScroll >= 0) {
                    this.adapter.restoreState(this.pendingState);
                    this.scrollTo(0, this.pendingRestoreScroll);
                    this.pendingRestoreScroll = -1;
                    this.pendingState = null;
                    this.pendingClassLoader = null;
                }

                int height = this.getHeight();
                int scrollY = this.getScrollY();
                // The attach range runs from one view height above to two below the scroll top;
                // with a height of 1000 and scroll 3000, that is 2000 to 5000, whatever the
                // current limit is.
                int top = height * -1 + scrollY;
                int bottom = 2 * height + scrollY;
                currentView = (TowerContentView)this.findViewById(ViewIds.towerFrame);
                if(currentView != null) {
                    this.adapter.attachViews(top, bottom, currentView, 0);
                }
            }
        }

    }

    public void setOffscreenPageLimit(int limit) {
        // Values of 0 or less become 1, and only a real change forces a full content update.
        if(limit <= 0) {
            limit = 1;
        }

        if(limit != this.offscreenPageLimit) {
            this.offscreenPageLimit = limit;
            this.updateContent(true);
        }

    }

    // Detaches the views that left the range around the scroll position and attaches those that entered it.
    private void updateContent(boolean pForceUpdate) {
        int height = this.getHeight();
        int scrollY = this.getScrollY();
        int sizeDiff = scrollY - this.lastUpdateScrollY;
        int sizeDiffAbs = Math.abs(sizeDiff);
        // The range is limit heights above the scroll top and limit + 1 below it; with a height of
        // 1000, a limit of 1 and scroll 3000, that is 2000 to 5000. The old range is the same
        // range shifted back by the scroll since the last update.
        int newTop = scrollY - this.offscreenPageLimit * height;
        int newBottom = scrollY + (this.offscreenPageLimit + 1) * height;
        int oldTop = newTop - sizeDiff;
        int oldBottom = newBottom - sizeDiff;
        Logger.debug("TowerView", "Updating view old[" + oldTop + ", " + oldBottom + "] new[" + newTop + ", " + newBottom + "] forceUpdate?" + pForceUpdate);
        TowerContentView currentView = (TowerContentView)this.findViewById(ViewIds.towerFrame);
        if(currentView != null) {
            // If the update is forced, the view has not moved, or it jumped more than limit
            // heights, the whole new range is detached and attached. Otherwise only the changed
            // strips are: scrolling from 3000 to 3400 detaches 2000 to 2400 and attaches 5000 to
            // 5400, passing the shift as the last argument.
            if(pForceUpdate || sizeDiff == 0 || sizeDiffAbs > height * this.offscreenPageLimit) {
                this.adapter.detachViews(newTop, newBottom, currentView, 0);
                this.adapter.attachViews(newTop, newBottom, currentView, 0);
            } else if(sizeDiff > 0) {
                this.adapter.detachViews(oldTop, newTop, currentView, sizeDiff);
                this.adapter.attachViews(oldBottom, newBottom, currentView, sizeDiff);
            } else if(sizeDiff < 0) {
                this.adapter.detachViews(newBottom, oldBottom, currentView, sizeDiff);
                this.adapter.attachViews(newTop, oldTop, currentView, sizeDiff);
            }

            this.lastUpdateScrollY = scrollY;
        }

        // This is set even when no frame was found, which allows updateBlockVisibility to run.
        this.populated = true;
        if(pForceUpdate) {
            this.refreshBlockVisibility();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        if(this.adapter != null) {
            TowerContentView currentView = (TowerContentView)this.findViewById(ViewIds.towerFrame);
            if(currentView != null) {
                int height = this.getHeight();
                int scrollY = this.getScrollY();
                // Views around the current scroll are detached and attached again before the
                // superclass handles the attach.
                int oldTop = scrollY - this.offscreenPageLimit * height;
                int oldBottom = scrollY + (this.offscreenPageLimit + 1) * height;
                this.adapter.detachViews(oldTop, oldBottom, currentView, 0);
                this.adapter.attachViews(oldTop, oldBottom, currentView, 0);
            }
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if(this.adapter != null) {
            TowerContentView currentView = (TowerContentView)this.findViewById(ViewIds.towerFrame);
            if(currentView != null) {
                // The whole content is detached with the range 0 to 0.
                this.adapter.detachViews(0, 0, currentView, 0);
            }
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int oldScrollY = this.getScrollY();
        super.onLayout(changed, l, t, r, b);
        int newScrollY = this.getScrollY();
        // Only a layout that changed the scroll position updates the content and lays the frame
        // out again at this view's bounds.
        if(oldScrollY != newScrollY) {
            this.updateContent(false);
            TowerContentView currentView = (TowerContentView)this.findViewById(ViewIds.towerFrame);
            if(currentView != null) {
                currentView.layout(l, t, r, b);
            }
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.scrollY = this.getScrollY();
        if(this.adapter != null) {
            // Without an adapter, adapterState stays null and null is written.
            ss.adapterState = this.adapter.saveState();
        }

        ss.visibility = this.getVisibility();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState)state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Without an adapter, the scroll and adapter state are held until setAdapter applies
            // them.
            if(this.adapter != null) {
                this.adapter.restoreState(ss.adapterState);
                this.scrollTo(0, ss.scrollY);
            } else {
                this.pendingRestoreScroll = ss.scrollY;
                this.pendingState = ss.adapterState;
                this.pendingClassLoader = ss.classLoader;
            }

            this.setVisibility(ss.visibility);
        }
    }

    /**
     * Saved state of a TowerScrollView: its scroll position, its visibility and its adapter's state.
     */
    public static class SavedState extends View.BaseSavedState {
        int scrollY;
        int visibility;
        Parcelable adapterState;
        ClassLoader classLoader;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // The loader given by the parcel is kept to read the adapter state, which may be an app
            // class.
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            // Values are read in the order writeToParcel writes them: scroll, visibility, then
            // adapter state.
            this.scrollY = in.readInt();
            this.visibility = in.readInt();
            this.adapterState = in.readParcelable(loader);
            this.classLoader = loader;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.scrollY);
            out.writeInt(this.visibility);
            out.writeParcelable(this.adapterState, flags);
        }

        /**
         * The class loader form lets the platform pass its loader; the plain form falls back to
         * this class's loader.
         */
        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
