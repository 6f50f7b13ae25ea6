/*
 * Gives sliding-menu fragments a helper that builds one tappable row per menu entry. Each row is
 * inflated from a shared layout and filled with an icon and a title resource. When tapped, it
 * posts a fresh SlidingMenuEvent on the default EventBus, so whichever subscriber handles that
 * event acts, not the fragment.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;

import woodland.exploremore.R;

/**
 * Base of the sliding menu: each item is a row with an icon and a title, and a tap on it posts
 * the item's SlidingMenuEvent.
 */
public abstract class BaseSlidingMenuFragment extends Fragment {

    /**
     * Adds a sliding_menu_item row to parent and returns it; the row also holds the
     * sliding_menu_new_items badge, hidden.
     */
    public final View addMenuItem(ViewGroup parent, int titleId, int iconId, final SlidingMenuEvent.EVENT event) {
        // getActivity must be non-null, so call this only while the fragment is attached;
        // inflating with attachToRoot false returns the row itself, which is then added to parent
        // explicitly below.
        final View item = LayoutInflater.from(getActivity()).inflate(R.layout.sliding_menu_item, parent, false);
        ((ImageView) item.findViewById(R.id.sliding_menu_item_icon)).setImageResource(iconId);
        ((TextView) item.findViewById(R.id.sliding_menu_item_title)).setText(titleId);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SlidingMenuEvent(event));
            }
        });
        parent.addView(item);
        return item;
    }
}
