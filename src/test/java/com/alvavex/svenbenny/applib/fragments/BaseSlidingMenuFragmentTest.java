package com.alvavex.svenbenny.applib.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import woodland.exploremore.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseSlidingMenuFragmentTest {

    public static class Menu extends BaseSlidingMenuFragment {
        View about;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
            final LinearLayout view = new LinearLayout(getActivity());
            about = addMenuItem(view, R.string.about_title, R.drawable.about, SlidingMenuEvent.EVENT.ABOUT);
            return view;
        }
    }

    private SlidingMenuEvent received;

    public void onEvent(SlidingMenuEvent e) {
        received = e;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aTapOnAnItemPostsItsEvent() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Menu menu = new Menu();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        EventBus.getDefault().register(this);

        assertEquals("About", ((TextView) menu.about.findViewById(R.id.sliding_menu_item_title)).getText().toString());
        assertEquals(View.GONE, menu.about.findViewById(R.id.sliding_menu_new_items).getVisibility());
        menu.about.performClick();
        assertEquals(SlidingMenuEvent.EVENT.ABOUT, received.eventType);
    }
}
