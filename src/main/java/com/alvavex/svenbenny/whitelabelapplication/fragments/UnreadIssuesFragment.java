package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

@SuppressLint("ValidFragment")
public class UnreadIssuesFragment extends BaseIssueListFragment {
    private SharedPreferences preferences;
    private final SharedPreferences.OnSharedPreferenceChangeListener
            preferenceListener = new PreferenceListener(this);

    public UnreadIssuesFragment() {

        super();
        b.a.a.c_2.a().a(this);
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Private preferences file "UnreadIssues". The listener is kept in a field because
        // SharedPreferences holds its listeners only weakly.
        preferences = C.getSharedPreferences("UnreadIssues", 0);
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
        // Filter type used by the adapter built in the base a().
        return 0;
    }

    @Override
    public final void d() {
        issueList.setAdapter(null);

        super.d();
    }

    @Override
    public final void n() {
        super.n();

        // preferences is set only in a(), so this relies on a() having run.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    public final void checkAttached() {
        if (C == null) {}
    }
}
