package com.alvavex.svenbenny.applib.d;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.a.a.c_2;

import com.appboy.ui.AppboyFeedFragment;
import com.alvavex.svenbenny.applib.ColorIds;
import com.alvavex.svenbenny.applib.LayoutIds;
import com.alvavex.svenbenny.applib.StringIds;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisbilityEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Appboy feed fragment that shows a centred title in a grey action bar while on screen; n() puts
 * the bar and menu items back.
 */
public final class AlertsFragment extends AppboyFeedFragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * The support Fragment's mChildFragmentManager field, looked up by reflection.
     */
    private static final Field childFragmentManagerField;
    static {
        // f stays null if the lookup fails, so b_() skips the reset instead of throwing.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("D");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = f;
    }

    /**
     * The action bar is switched and ToggleMenuItemVisbilityEvent(GONE) posted before the feed
     * view is built; n() reverses both.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int titleId = StringIds.alerts_title;
        ActionBar bar = C.getActionBar();
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View v = C.getLayoutInflater().inflate(LayoutIds.actionbar_title_view, null);
        TextView tv = (TextView) v.findViewById(ViewIds.action_bar_title);
        tv.setText(titleId);
        bar.setCustomView(v, p);
        bar.setDisplayShowCustomEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(e().getColor(ColorIds.solid_grey_40)));
        c_2.a().e(new ToggleMenuItemVisbilityEvent(View.GONE));

        // The feed view goes inside the alert_fragment layout, which is inflated with attachToRoot
        // false so the caller attaches it to container.
        View content = super.a(inflater, container, savedInstanceState);

        // Wrap the feed in the alert_fragment layout
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(C).inflate(LayoutIds.alert_fragment, container, false);
        rootView.addView(content);

        return rootView;
    }

    /**
     * LoadDemoMIBEvent is posted only when the "content" IssueFragment is not v, holds an issue,
     * and that issue's name is no longer a file on disk.
     */
    @Override public final void n() {
        ActionBar bar = C.getActionBar();
        bar.setDisplayShowCustomEnabled(false);
        bar.setBackgroundDrawable(new ColorDrawable(e().getColor(ColorIds.custom_actionbar_background_color)));
        c_2.a().e(new ToggleMenuItemVisbilityEvent(View.VISIBLE));

        IssueFragment outerFragment = (IssueFragment)B.a("content");
        if (outerFragment != null) {
            if (!outerFragment.v && null != outerFragment.issue) {
                File file = new File(outerFragment.issue.name);
                if (!file.exists()) {
                    c_2.a().e(new LoadDemoMIBEvent());
                }
            }
        }

        // Runs after the action bar and menu items are restored.
        super.n();
    }

    /**
     * Resets mChildFragmentManager to null by reflection after the superclass call.
     */
    @Override
    public final void b_() {
        // The field is nulled only after super.b_() has finished.
        super.b_();
        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Logger.error(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }
}
