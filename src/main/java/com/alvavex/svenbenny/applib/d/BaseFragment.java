package com.alvavex.svenbenny.applib.d;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.a.a.c_2;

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
 * menu items, and n() switches both back.
 */
public abstract class BaseFragment extends android.support.v4.app.Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * The support Fragment's mChildFragmentManager field, looked up by reflection.
     */
    private static final Field childFragmentManagerField;
    static {
        // Stays null when "D" is not found; b_() then leaves the field alone.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("D");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = f;
    }

    public final View inflateLayout(int layoutId, ViewGroup container, boolean attachToRoot) {
        // attachToRoot is ignored; the inflated view is never attached
        return LayoutInflater.from(C).inflate(layoutId, container, false);
    }

    /**
     * Each call inflates a new title view and replaces the previous custom view.
     */
    public final void setActionBarTitle(int titleId) {
        ActionBar bar = C.getActionBar();
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View vgActionBarTitleView = C.getLayoutInflater().inflate(LayoutIds.actionbar_title_view, null);
        TextView tvActionBarTitle = (TextView) vgActionBarTitleView.findViewById(ViewIds.action_bar_title);
        tvActionBarTitle.setText(titleId);
        bar.setCustomView(vgActionBarTitleView, p);
        bar.setDisplayShowCustomEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(e().getColor(ColorIds.solid_grey_40)));
        c_2.a().e(new ToggleMenuItemVisbilityEvent(View.GONE));
    }

    /**
     * Overrides that skip super.n() leave the grey title bar and hidden menu items in place.
     */
    @Override public void n() {
        ActionBar bar = C.getActionBar();
        bar.setDisplayShowCustomEnabled(false);

        bar.setBackgroundDrawable(new ColorDrawable(e().getColor(ColorIds.custom_actionbar_background_color)));
        c_2.a().e(new ToggleMenuItemVisbilityEvent(View.VISIBLE));
        IssueFragment outerFragment = (IssueFragment)B.a("content");
        if (outerFragment != null) {
            // The demo issue is requested only when the outer IssueFragment is not v, has a loaded
            // issue, and its file is missing.
            if (!outerFragment.v && null != outerFragment.issue) {
                File file = new File(outerFragment.issue.name);
                if (!file.exists()) {
                    c_2.a().e(new LoadDemoMIBEvent());
                }
            }
        }

        super.n();
    }

    /**
     * Resets mChildFragmentManager to null by reflection after the superclass call.
     */
    @Override
    public void b_() {
        // Order matters: the field is nulled only after super.b_() has run.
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
