/*
 * Inflates the main content layout and gives its pager an IssuePagerAdapter built from the issue
 * and the bookmark store. The inflated scrubber drawer is then added as the frame's last child.
 * The frame is returned unattached, and the caller must add it to a parent.
 */
package com.alvavex.svenbenny.mibkit;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.ScrubberView;

/**
 * Builds the reader view of an issue: the pager of its verticals in main_content, with the
 * scrubber drawer at the bottom.
 */
public class PagerFactory
{
    /**
     * Width of the hot zones at the left and right of a page, in dp.
     */
    private static final float HOTZONE_MARGIN = 48.f;

    /**
     * The pages are added to the fragment manager that holds the given fragment, beside it. The
     * pager starts at startPosition.
     */
    public View create(Fragment fragment, BookmarkStore bookmarkStore, int startPosition, MIBIssue issue)
    {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        // With a null parent, the frame comes back detached and the layout params of its root
        // element are not applied.
        ViewGroup contentFrame = (ViewGroup) inflater.inflate(LayoutIds.main_content, null);

        // dp to pixels, e.g. 48 dp at density 2.0 gives 96 px.
        float hotzoneMargin = HOTZONE_MARGIN * fragment.getResources().getDisplayMetrics().density;
        IssueViewPager pager = (IssueViewPager) contentFrame.findViewById(ViewIds.pager);
        pager.setAdapter(new IssuePagerAdapter(fragment.getFragmentManager(), issue, bookmarkStore, hotzoneMargin));
        // The start page is set after the adapter, since a pager with no adapter has no pages to
        // move to.
        pager.setCurrentItem(startPosition);

        // Inflated against the frame for its layout params, but added by hand so it is the last
        // child and is drawn after the pager.
        View scrubberDrawer = inflater.inflate(LayoutIds.scrubber_view, contentFrame, false);
        ((ScrubberView) scrubberDrawer.findViewById(ViewIds.scrubber)).setIssue(issue);
        contentFrame.addView(scrubberDrawer);

        return contentFrame;
    }
}
