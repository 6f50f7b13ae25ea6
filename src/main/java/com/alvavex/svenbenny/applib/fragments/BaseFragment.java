package com.alvavex.svenbenny.applib.fragments;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.ColorIds;
import com.alvavex.svenbenny.applib.LayoutIds;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisbilityEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Base for the app's fragments: setActionBarTitle() switches to a centred custom title and hides
 * menu items, and onDestroy() switches both back.
 */
public abstract class BaseFragment extends android.support.v4.app.Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * The support Fragment's mChildFragmentManager field, looked up by reflection.
     */
    private static final Field childFragmentManagerField;
    static {
        // Stays null when "mChildFragmentManager" is not found; onDetach() then leaves the field
        // alone.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = f;
    }

    public final View inflateLayout(int layoutId, ViewGroup container, boolean attachToRoot) {
        // attachToRoot is ignored; the inflated view is never attached
        return LayoutInflater.from(getActivity()).inflate(layoutId, container, false);
    }

    /**
     * Each call inflates a new title view and replaces the previous custom view.
     */
    public final void setActionBarTitle(int titleId) {
        ActionBar bar = getActivity().getActionBar();
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View vgActionBarTitleView = getActivity().getLayoutInflater().inflate(LayoutIds.actionbar_title_view, null);
        TextView tvActionBarTitle = (TextView) vgActionBarTitleView.findViewById(ViewIds.action_bar_title);
        tvActionBarTitle.setText(titleId);
        bar.setCustomView(vgActionBarTitleView, p);
        bar.setDisplayShowCustomEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.solid_grey_40)));
        EventBus.getDefault().post(new ToggleMenuItemVisbilityEvent(View.GONE));
    }

    /**
     * Overrides that skip super.onDestroy() leave the grey title bar and hidden menu items in
     * place.
     */
    @Override public void onDestroy() {
        ActionBar bar = getActivity().getActionBar();
        bar.setDisplayShowCustomEnabled(false);

        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.custom_actionbar_background_color)));
        EventBus.getDefault().post(new ToggleMenuItemVisbilityEvent(View.VISIBLE));
        IssueFragment outerFragment = (IssueFragment)getFragmentManager().findFragmentByTag("content");
        if (outerFragment != null) {
            // The demo issue is requested only when the outer IssueFragment is not removing, has a
            // loaded issue, and its file is missing.
            if (!outerFragment.isRemoving() && null != outerFragment.issue) {
                File file = new File(outerFragment.issue.name);
                if (!file.exists()) {
                    EventBus.getDefault().post(new LoadDemoMIBEvent());
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Resets mChildFragmentManager to null by reflection after the superclass call.
     */
    @Override
    public void onDetach() {
        // Order matters: the field is nulled only after super.onDetach() has run.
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
