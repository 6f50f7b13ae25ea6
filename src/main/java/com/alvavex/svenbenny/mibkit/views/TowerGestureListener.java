/*
 * Converts gestures on a TowerScrollView into event-bus posts. A double tap posts a DoubleTapEvent
 * carrying the view's verticalPosition, a long press posts a LongPressEvent, and a confirmed
 * single tap inside an ImageView posts a HotZoneEvent. While tocMode is set, none of these events
 * are posted. The double-tap and single-tap handlers find the touched child with
 * Utils.findViewUnderTouch on the tower frame, so hits on a ZoomImageView or ClickableView can be
 * left alone.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.events.DoubleTapEvent;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.model.ClickableView;
import com.alvavex.svenbenny.mibkit.utils.Utils;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

final class TowerGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TowerScrollView scrollView;
    
    TowerGestureListener(final TowerScrollView scrollView) {
        super();
        this.scrollView = scrollView;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        DoubleTapEvent tapEvent;
        if (!this.scrollView.tocMode) {
            ViewGroup parent = (ViewGroup)this.scrollView.findViewById(ViewIds.towerFrame);
            // A double tap over a ZoomImageView is reported unhandled and posts nothing.
            if (parent != null && Utils.findViewUnderTouch(parent, event, ZoomImageView.class) != null) {
                return false;
            }
            tapEvent = new DoubleTapEvent();
            tapEvent.mPosition = scrollView.verticalPosition;
            EventBus.getDefault().post(tapEvent);
            return true;
        }
        return false;
    }

    @Override
    public final void onLongPress(final MotionEvent event) {
        if (!scrollView.tocMode) {
            Logger.debug("TowerView", "longPress!");
            EventBus.getDefault().post(new LongPressEvent());
        }
    }
    
    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent event) {
        Logger.debug("TowerView", "singletap!");
        ViewGroup parent = (ViewGroup)scrollView.findViewById(ViewIds.towerFrame);
        // A ClickableView under the touch takes precedence over every other check, even in TOC
        // mode: the tap is reported unhandled.
        final ClickableView imageRequester = Utils.findViewUnderTouch(parent, event, ClickableView.class);
        if(imageRequester != null){
            return false;
        }
        // A tap on a ZoomImageView counts as handled without posting anything; this check runs
        // before the TOC check, so it holds in TOC mode too.
        if (Utils.findViewUnderTouch(parent, event, ZoomImageView.class) != null) {
            return true;
        } else if (scrollView.tocMode) {
            return false;
        } else {
            ImageView imageView = Utils.findViewUnderTouch(parent, event, ImageView.class);
            if (imageView != null) {
                // The zone comes from the touch, the screen metrics and the view's scale, layout
                // metrics and compact flag, but it is posted only when the touch also falls within
                // the found ImageView.
                int hotZone = Utils.computeHotZone(event, this.scrollView.getContext().getResources().getDisplayMetrics(), this.scrollView.scale, this.scrollView.layoutMetrics, this.scrollView.compact);
                if (Utils.isTouchWithin(imageView, event)) {
                    HotZoneEvent hotZoneEvent = new HotZoneEvent();
                    hotZoneEvent.mZone = hotZone;
                    EventBus.getDefault().post(hotZoneEvent);
                    return true;
                }
            }
            return false;
        }
    }
}
