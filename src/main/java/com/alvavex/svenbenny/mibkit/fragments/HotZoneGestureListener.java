/*
 * Turns confirmed single taps and long presses on a vertical into EventBus events. A tap is mapped
 * to a hot-zone number and posted in a HotZoneEvent. The number comes from the touch point, the
 * current display metrics, and the fragment's margin, border and compact flag. A long press posts
 * a LongPressEvent.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.utils.Utils;

import de.greenrobot.event.EventBus;

final class HotZoneGestureListener extends GestureDetector.SimpleOnGestureListener
{
    /** Supplies the activity and the values used to compute the hot zone. */
    final VerticalFragment fragment;

    HotZoneGestureListener (VerticalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onSingleTapConfirmed (MotionEvent e)
    {
        // Metrics are re-read on every tap, so rotation and window size changes are reflected.
        DisplayMetrics metrics = new DisplayMetrics ();
        Display display =
            fragment.getActivity ().getWindowManager ().getDefaultDisplay ();
        display.getMetrics (metrics);
        int zone = Utils.computeHotZone (e, metrics,
                                                          fragment.hotzoneMargin,
                                                          fragment.issueBorder,
                                                          fragment.compactVertical);
        HotZoneEvent hotzoneEvent = new HotZoneEvent ();
        hotzoneEvent.mZone = zone;
        EventBus.getDefault ().post (hotzoneEvent);
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public final void onLongPress (MotionEvent e)
    {
        EventBus.getDefault ().post (new LongPressEvent ());
    }
}
