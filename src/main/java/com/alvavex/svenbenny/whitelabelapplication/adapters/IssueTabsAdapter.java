/*
 * Supplies three issue tabs to a FragmentPagerAdapter in a fixed order. Each tab is a fragment
 * created once in the constructor and titled from the all_issues_title, my_issues_title and
 * downloaded_issues_title strings.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvavex.svenbenny.whitelabelapplication.fragments.IssueListFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.StoreLibraryIssuesFragment;

import java.util.ArrayList;
import java.util.List;

import woodland.exploremore.R;

public final class IssueTabsAdapter extends FragmentPagerAdapter {

    /**
     * Each entry must be both a Tab, for its title, and a Fragment, for the cast in getItem.
     */
    private final List<Tab> tabs = new ArrayList<Tab>();

    public IssueTabsAdapter(
            Context context,
            FragmentManager fm
    ) {
        super(fm);
        tabs.add(new IssuesFragment(context.getResources().getString(R.string.all_issues_title)));
        tabs.add(new IssueListFragment(context.getResources().getString(R.string.my_issues_title)));
        tabs.add(new StoreLibraryIssuesFragment(context.getResources().getString(R.string.downloaded_issues_title)));
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(int index) {
        // The index must be 0 to 2; any other value throws IndexOutOfBoundsException.
        return tabs.get(index).getTitle();
    }

    @Override
    public final Fragment getItem(final int position) {
        return (Fragment) tabs.get(position);
    }

}
