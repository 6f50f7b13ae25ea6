/*
 * Gesture callbacks for a WebClickable's web view. A double tap is reported as handled and does
 * nothing more, and a long press posts a LongPressEvent on the default EventBus.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.events.LongPressEvent;

import de.greenrobot.event.EventBus;

final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    final WebClickable  webClickable;

    GestureListener(WebClickable webClickable)
    {
        this.webClickable = webClickable;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e)
    {
        // Returning true marks the double tap as consumed by the detector.
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e)
    {
        LongPressEvent event = new LongPressEvent();
        EventBus.getDefault().post(event);
    }
}
