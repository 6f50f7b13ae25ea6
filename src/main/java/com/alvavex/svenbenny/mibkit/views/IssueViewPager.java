/*
 * Connects the EventBus to the verticals pager, and is registered on the bus only while attached.
 * It posts a VerticalSelectedEvent for each page it settles on: through IssuePageListener, and for
 * the first page from a post after the first layout. It turns jump, popup, hot-zone, media and
 * trigger events into page moves or into calls on the current vertical's fragment.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.ScrollToBlockEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;

import java.util.ArrayList;

/**
 * The pager of an issue's verticals. Each page it settles on is posted as a VerticalSelectedEvent,
 * the first one once the pages exist; a JumpEvent with a position moves it there.
 */
public class IssueViewPager extends BaseViewPager {
    /**
     * False until the first layout has created the pages, which register for the events.
     */
    boolean laidOut = false;

    public IssueViewPager(Context context) {
        this(context, null);
    }

    public IssueViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed at construction so that no selection is missed; it stays silent until laidOut
        // is true.
        setOnPageChangeListener(new IssuePageListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while in a window, so a detached pager receives no events and the bus
        // holds no reference to it after detachment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut && getAdapter() != null) {
            // Set before posting, so later layouts do not post the first page again.
            laidOut = true;
            // Posted after this layout pass, so the first page is selected with its views in place.
            post(new Runnable() {
                @Override
                public void run() {
                    postSelected(getCurrentItem());
                }
            });
        }
    }

    void postSelected(int position) {
        VerticalSelectedEvent event = new VerticalSelectedEvent();
        event.mPosition = position;
        // Every selection carries the adapter's issue GUID, so handlers can tell which issue it
        // belongs to.
        event.mIssueGUID = ((IssuePagerAdapter) getAdapter()).issue.issueGuid;
        EventBus.getDefault().post(event);
    }

    /**
     * Only a position moves the pager; a JumpEvent carrying just a path leaves it where it is.
     */
    public void onEventMainThread(JumpEvent event) {
        // A negative position means none was given. Otherwise the id is the path's last segment:
        // "/intro" gives "intro", and a path without a slash is used whole.
        if (event.mVerticalPosition >= 0) {
            setCurrentItem(event.mVerticalPosition);
        } else if (event.mPath != null) {
            // jump://<vertical id> gives the path "/<vertical id>"
            String id = event.mPath.substring(event.mPath.lastIndexOf('/') + 1);
            ArrayList<VerticalListElement> verticals = ((IssuePagerAdapter) getAdapter()).issue.verticals;
            // Each vertical whose id matches is selected in turn, so with duplicate ids the last
            // one wins.
            for (int i = 0; i < verticals.size(); i++) {
                if (id.equals(verticals.get(i).id)) {
                    setCurrentItem(i);
                }
            }
        }
    }

    /**
     * A popup:// link opens, closes or toggles a popup block of the vertical shown.
     */
    public void onEventMainThread(PopupEvent event) {
        // The block request carries the current position, so it refers to a block of the vertical
        // on screen.
        ScrollToBlockEvent e = new ScrollToBlockEvent();
        e.mPosition = getCurrentItem();
        e.mBlockID = event.mPopup;
        e.mAction = event.mAction;
        EventBus.getDefault().post(e);
    }

    /**
     * A tap at the left or right edge turns to the previous or next vertical; one in the middle is
     * a single tap, which toggles the reader's chrome.
     */
    public void onEventMainThread(HotZoneEvent event) {
        if (event.mZone == 0) {
            EventBus.getDefault().post(new SingleTapEvent());
        } else {
            // A zone of -1 or 1 is added to the current item, so at item 3 a right-edge tap goes
            // to 4. ViewPager keeps the result within its pages.
            setCurrentItem(getCurrentItem() + event.mZone);
        }
    }

    public void onEventMainThread(MediaEvent event) {
        // The current vertical's fragment may not exist; then the event is dropped.
        VerticalFragment fragment = ((IssuePagerAdapter) getAdapter()).getVerticalFragment(getCurrentItem());
        if (fragment != null) {
            fragment.handleMediaEvent(event.mMediaId, event.mAction);
        }
    }

    public void onEventMainThread(TriggerEvent event) {
        VerticalFragment fragment = ((IssuePagerAdapter) getAdapter()).getVerticalFragment(getCurrentItem());
        if (fragment != null) {
            fragment.fireTrigger(event.mTriggerId);
        }
    }
}
