package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import de.greenrobot.event.EventBus;

/**
 *
 * Displays the issues of the given library in a list view.
 */
@SuppressLint("ValidFragment")
public class IssueListFragment extends BaseIssueListFragment {

    /**
     * Library tab
     */
    public IssueListFragment(String libraryName) {
        super();
        // Only this constructor sets the tab title; the no-arg one leaves it null.
        this.libraryName = libraryName;
    }

    public IssueListFragment() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must stay paired with unregister(this) in onDestroy().
        EventBus.getDefault().register(this);
    }

    /**
     * Initializes the layout, list view and listeners
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout
        View issuesView = super.onCreateView(layoutInflater, container, bundle);

        // Configure the ListView
        issueList.setAdapter(adapter);

        // The adapter is set here because the base onCreateView leaves the list without one.
        return issuesView;
    }

    @Override
    public final int getItemType() {
        // Filter type used by the adapter built in the base onCreate().
        return 1;
    }


    @Override
    public final void onDestroyView() {
        issueList.setAdapter(null);

        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
