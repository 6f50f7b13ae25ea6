/*
 * Turns gestures detected on a DeckViewPager into pager state changes and bus events. A long press
 * cancels the touch the pager was forwarding to its touch target and posts a LongPressEvent. A
 * double tap posts a DoubleTapEvent carrying the pager's position, and a confirmed single tap is
 * handed back to the pager. Long presses and double taps are ignored while the pager's
 * gesturesLocked flag is set, and taps over a ZoomImageView are left alone. onScroll only reports
 * whether the movement is more vertical than horizontal.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.events.DoubleTapEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.utils.Utils;
import com.alvavex.svenbenny.mibkit.utils.Logger;

final class DeckGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DeckViewPager pager;

    DeckGestureListener(DeckViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean consume = false;
        // Claims the scroll only when the vertical step is larger than the horizontal one;
        // distanceX 3 and distanceY 10 return true, while equal steps return false.
        if(Math.abs(distanceX) < Math.abs(distanceY)) {
            consume = true;
        }

        return consume;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        if(!pager.gesturesLocked) {
            Logger.debug(DeckViewPager.TAG, "longPress!");
            if(pager.touchTarget != null) {
                // The event briefly becomes a cancel so the target drops its gesture, then gets
                // its action back because the same event object is used again after this call.
                int action = e.getAction();
                e.setAction(MotionEvent.ACTION_CANCEL);
                pager.touchTarget.dispatchTouchEvent(e);
                e.setAction(action);
                // Clearing the target stops the pager from forwarding the rest of this gesture to
                // it.
                pager.touchTarget = null;
                pager.targetTouch = false;
            }

            EventBus.getDefault().post(new LongPressEvent());
            super.onLongPress(e);
        }
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        if(pager.gesturesLocked) {
            return false;
        } else if(Utils.findViewUnderTouch(pager, e, ZoomImageView.class) != null) {
            return false;
        } else {
            Logger.debug(DeckViewPager.TAG, "DoubleTap!");
            DoubleTapEvent event = new DoubleTapEvent();
            event.mPosition = pager.position;
            EventBus.getDefault().post(event);
            return true;
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        Logger.debug(DeckViewPager.TAG, "singletap!");
        // Taps over a ZoomImageView return false; any other tap returns whatever the pager's
        // onSingleTap decides.
        return Utils.findViewUnderTouch(pager, e, ZoomImageView.class) != null?false:pager.onSingleTap(e);
    }
}
