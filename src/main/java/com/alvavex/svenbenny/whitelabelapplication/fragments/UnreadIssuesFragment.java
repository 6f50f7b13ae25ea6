/*
 * An issue tab whose adapter filter uses item type 0. It inflates issue_list_view itself instead
 * of calling the base onCreateView(), so no empty view or empty text is set up here. Between
 * onCreate() and onDestroy(), it watches the private "UnreadIssues" preferences through a
 * PreferenceListener, which calls checkAttached() on each change.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import de.greenrobot.event.EventBus;

@SuppressLint("ValidFragment")
public class UnreadIssuesFragment extends BaseIssueListFragment {
    private SharedPreferences preferences;
    /**
     * SharedPreferences keeps listeners only weakly, so this field keeps the listener reachable.
     * The same instance must also be passed to unregister.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener
            preferenceListener = new PreferenceListener(this);

    public UnreadIssuesFragment() {

        super();
        // Runs in the constructor, before onCreate(), including for instances the framework
        // creates on restore.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, so the fragment has to be attached before
        // onCreate().
        preferences = getActivity().getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Inflate view
        View unreadIssuesView = layoutInflater.inflate(woodland.exploremore.R.layout.issue_list_view, container, false);
        issueList = (ListView) unreadIssuesView.findViewById(woodland.exploremore.R.id.store_library_issues);

        // Set adapter for list
        issueList.setAdapter(adapter);

        return unreadIssuesView;
    }

    @Override
    public final int getItemType() {
        // Filter type used by the adapter built in the base onCreate().
        return 0;
    }

    @Override
    public final void onDestroyView() {
        issueList.setAdapter(null);

        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // preferences is set only in onCreate(), so this relies on onCreate() having run.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Called by PreferenceListener for every change to the preferences registered in onCreate().
     */
    public final void checkAttached() {
        if (getActivity() == null) {}
    }
}
