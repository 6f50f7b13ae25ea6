/*
 * Backs the issue's pager with one VerticalFragment per entry of issue.verticals, built in getItem
 * from the vertical and the issue's settings. FragmentStatePagerAdapter creates and destroys the
 * fragments as pages come and go. The instantiateItem and destroyItem overrides mirror this in a
 * SparseArray keyed by position, so getVerticalFragment can reach a live page.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;

import java.io.File;

/**
 * One VerticalFragment per vertical of an issue, in the order issue.xml lists them. The fragments
 * live in the given fragment manager; those the pager holds can be asked for by position.
 */
public class IssuePagerAdapter extends FragmentStatePagerAdapter {
    public final MIBIssue issue;
    private final BookmarkStore bookmarkStore;
    private final float hotzoneMargin;
    /**
     * Filled and emptied only through instantiateItem and destroyItem, so it holds just the pages
     * the pager keeps now.
     */
    private final SparseArray<VerticalFragment> fragments = new SparseArray<VerticalFragment>();

    public IssuePagerAdapter(FragmentManager fm, MIBIssue issue, BookmarkStore bookmarkStore, float hotzoneMargin) {
        super(fm);
        this.issue = issue;
        this.bookmarkStore = bookmarkStore;
        this.hotzoneMargin = hotzoneMargin;
    }

    @Override
    public int getCount() {
        return issue.verticals.size();
    }

    /**
     * The vertical's folder is verticals/<directory> in the issue folder; the issue folder is also
     * the issue's key for bookmarks.
     */
    @Override
    public Fragment getItem(int position) {
        VerticalListElement vertical = issue.verticals.get(position);
        // e.g. issue name Issue1 and directory v03 give Issue1/verticals/v03; the path is relative
        // and built only from these fields.
        String path = issue.name + File.separator + "verticals" + File.separator + vertical.directory;
        // Each fragment gets its position and the issue-wide settings; IssueSize is built from
        // issueHeight and then issueWidth.
        return VerticalFragment.newInstance(position, path, bookmarkStore, issue.issueGuid, issue.name, hotzoneMargin,
                vertical.title, new IssueSize(issue.issueHeight, issue.issueWidth), issue.compact, issue.bookmarksEnabled,
                issue.version);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment it already holds for this position, or a new one from
        // getItem; either way it is recorded under the position.
        VerticalFragment fragment = (VerticalFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super lets the fragment go, so the array never hands out a page the
        // adapter has dropped.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment at position, or null when the pager does not hold that page.
     */
    public VerticalFragment getVerticalFragment(int position) {
        return fragments.get(position);
    }
}
