/*
 * A horizontal thumbnail strip, built on Gallery, whose adapter is made from an issue. A tap on an
 * item posts a JumpEvent carrying that item's position on the default EventBus. Selecting an item
 * in code does not post anything, because only the click listener posts.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.adapters.ScrubberAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;

/**
 * The row of page thumbnails in the scrubber. The page on screen is centred by setSelection; a tap
 * on a thumbnail posts a JumpEvent to that page.
 */
public class ScrubberView extends Gallery implements AdapterView.OnItemClickListener {

    public ScrubberView(Context context) {
        this(context, null);
    }

    public ScrubberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener, so a tap posts a jump even with no listener set from
        // outside.
        setOnItemClickListener(this);
    }

    public void setIssue(MIBIssue issue) {
        // Each call builds a new adapter, so the old issue's items are replaced. The drawer relies
        // on the adapter being a ScrubberAdapter.
        setAdapter(new ScrubberAdapter(getContext(), issue));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JumpEvent event = new JumpEvent();
        // The adapter position is used directly as the vertical position; no other field of the
        // event is set here.
        event.mVerticalPosition = position;
        EventBus.getDefault().post(event);
    }
}
