package com.alvavex.svenbenny.applib.fragments;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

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
 * Appboy feed fragment that shows a centred title in a grey action bar while on screen; onDestroy()
 * puts the bar and menu items back.
 */
public final class AlertsFragment extends AppboyFeedFragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * The support Fragment's mChildFragmentManager field, looked up by reflection.
     */
    private static final Field childFragmentManagerField;
    static {
        // f stays null if the lookup fails, so onDetach() skips the reset instead of throwing.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = f;
    }

    /**
     * The action bar is switched and ToggleMenuItemVisbilityEvent(GONE) posted before the feed
     * view is built; onDestroy() reverses both.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int titleId = StringIds.alerts_title;
        ActionBar bar = getActivity().getActionBar();
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View v = getActivity().getLayoutInflater().inflate(LayoutIds.actionbar_title_view, null);
        TextView tv = (TextView) v.findViewById(ViewIds.action_bar_title);
        tv.setText(titleId);
        bar.setCustomView(v, p);
        bar.setDisplayShowCustomEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.solid_grey_40)));
        EventBus.getDefault().post(new ToggleMenuItemVisbilityEvent(View.GONE));

        // The feed view goes inside the alert_fragment layout, which is inflated with attachToRoot
        // false so the caller attaches it to container.
        View content = super.onCreateView(inflater, container, savedInstanceState);

        // Wrap the feed in the alert_fragment layout
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(LayoutIds.alert_fragment, container, false);
        rootView.addView(content);

        return rootView;
    }

    /**
     * LoadDemoMIBEvent is posted only when the "content" IssueFragment is not removing, holds an
     * issue, and that issue's name is no longer a file on disk.
     */
    @Override public final void onDestroy() {
        ActionBar bar = getActivity().getActionBar();
        bar.setDisplayShowCustomEnabled(false);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.custom_actionbar_background_color)));
        EventBus.getDefault().post(new ToggleMenuItemVisbilityEvent(View.VISIBLE));

        IssueFragment outerFragment = (IssueFragment)getFragmentManager().findFragmentByTag("content");
        if (outerFragment != null) {
            if (!outerFragment.isRemoving() && null != outerFragment.issue) {
                File file = new File(outerFragment.issue.name);
                if (!file.exists()) {
                    EventBus.getDefault().post(new LoadDemoMIBEvent());
                }
            }
        }

        // Runs after the action bar and menu items are restored.
        super.onDestroy();
    }

    /**
     * Resets mChildFragmentManager to null by reflection after the superclass call.
     */
    @Override
    public final void onDetach() {
        // The field is nulled only after super.onDetach() has finished.
        super.onDetach();
        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Logger.error(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }
}
