/*
 * Builds the side menu from menu items whose presence depends on static flags in
 * WhiteLabelActivity and on a brand resource boolean. The library item carries a badge that
 * updateBadge fills with the count of unread issues from shared preferences.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.fragments.BaseSlidingMenuFragment;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import java.util.Map;

import woodland.exploremore.R;

public final class SlidingMenuFragment extends BaseSlidingMenuFragment {

    public SlidingMenuFragment() {
    }

    private TextView badgeView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = null;
        // With no container, no view is built and null is returned.
        if (container != null) {
            view = inflater.inflate(R.layout.sliding_menu_content, null);
            // Looks up the logo drawable by name at run time. getIdentifier returns 0 when no
            // "menu_top_logo" drawable exists, and then the layout's own image stays.
            final int topLogo = getActivity().getResources().getIdentifier("menu_top_logo", "drawable", getActivity().getPackageName());
            if(topLogo != 0) {
                ((ImageView)view.findViewById(R.id.slidingmenu_logo)).setImageResource(topLogo);
            }
            addMenuItem((ViewGroup) view, R.string.nowreading_title, R.drawable.now_reading, SlidingMenuEvent.EVENT.NOW_READING);
            // The library, favorites and my-account items need both inclusiveIssueBlocked and
            // inclusiveIssueSuppressed to be false. My-account also needs subscriptionApiEnabled.
            if (!WhiteLabelActivity.inclusiveIssueBlocked && !WhiteLabelActivity.inclusiveIssueSuppressed) {
                final View libraryItem = addMenuItem((ViewGroup) view, R.string.issues_title, R.drawable.library, SlidingMenuEvent.EVENT.STORELIBRARY);
                // badgeView is set only when the library item is added. Otherwise it stays null
                // and updateBadge does nothing.
                badgeView = (TextView) libraryItem.findViewById(R.id.sliding_menu_new_items);
                updateBadge();
            }
            if (WhiteLabelActivity.importExportEnabled) {
                addMenuItem((ViewGroup) view, R.string.import_export_title, R.drawable.import_export, SlidingMenuEvent.EVENT.IMPORT_EXPORT);
            }
            if (!WhiteLabelActivity.inclusiveIssueBlocked && !WhiteLabelActivity.inclusiveIssueSuppressed) {
                addMenuItem((ViewGroup) view, R.string.favorites_title, R.drawable.favorites, SlidingMenuEvent.EVENT.FAVORITES);
            }
            if (WhiteLabelActivity.subscriptionApiEnabled) {
                if (!WhiteLabelActivity.inclusiveIssueBlocked && !WhiteLabelActivity.inclusiveIssueSuppressed) {
                    addMenuItem((ViewGroup) view, R.string.myaccount_title, R.drawable.my_account, SlidingMenuEvent.EVENT.MYACCOUNT);
                }
            }
            addMenuItem((ViewGroup) view, R.string.help_title, R.drawable.help, SlidingMenuEvent.EVENT.HELP);
            if (getActivity().getResources().getBoolean(R.bool.brand_live_enabled)) {
                addMenuItem((ViewGroup) view, R.string.live_title, R.drawable.live, SlidingMenuEvent.EVENT.LIVE);
            }
            addMenuItem((ViewGroup) view, R.string.about_title, R.drawable.about, SlidingMenuEvent.EVENT.ABOUT);
            if (WhiteLabelActivity.appboyEnabled) {
                addMenuItem((ViewGroup) view, R.string.alerts_title, R.drawable.alerts, SlidingMenuEvent.EVENT.ALERTS);
                addMenuItem((ViewGroup) view, R.string.feedback_title, R.drawable.feedback, SlidingMenuEvent.EVENT.FEEDBACK);
            }
        }
        return view;
    }

    /**
     * Counts "Badge New" preference entries whose value is true. For example, values true, false
     * and true show "2". A count of zero hides the badge.
     */
    public void updateBadge() {
        final Activity theActivity = getActivity();
        // Skips the update while the fragment is detached or its activity is finishing.
        if (badgeView != null && theActivity != null && !theActivity.isFinishing()) {
            // Reads the preferences through the session's current activity rather than
            // theActivity.
            final SharedPreferences badgeNewCache = AppSession.getInstance().currentActivity.getSharedPreferences("Badge New", Context.MODE_PRIVATE);
            int unreadIssueCount = 0;
            final Map<String, ?> cache = badgeNewCache.getAll();
            if (!cache.isEmpty()) {
                for (final String key : cache.keySet()) {
                    // Every value must be a Boolean. Any other type throws ClassCastException, and
                    // a null value throws on unboxing.
                    unreadIssueCount += ((Boolean) cache.get(key) ? 1 : 0);
                }
            }
            if (unreadIssueCount > 0) {
                badgeView.setText(String.valueOf(unreadIssueCount));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }

        }
    }

}
