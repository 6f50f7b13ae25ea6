/*
 * Turns a long press on a clickable area's view into a LongPressEvent on the default EventBus.
 * Returning true consumes the long press, so Android does not also deliver a click after it.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.view.View;

import com.alvavex.svenbenny.mibkit.events.LongPressEvent;

import de.greenrobot.event.EventBus;

final class LongClickListener implements View.OnLongClickListener
{
    final ClickableArea clickableArea;

    LongClickListener(ClickableArea clickableArea)
    {
        this.clickableArea = clickableArea;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        LongPressEvent event = new LongPressEvent();
        EventBus.getDefault().post(event);
        return true;
    }
}
