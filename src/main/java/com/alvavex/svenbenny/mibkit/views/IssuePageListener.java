/*
 * Forwards page selections to IssueViewPager.postSelected, but only after the pager's first
 * layout; the pager itself posts the selection made before that.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.support.v4.view.ViewPager;

/**
 * Posts the page an IssueViewPager settles on, once its first layout has created the pages.
 */
final class IssuePageListener extends ViewPager.SimpleOnPageChangeListener {
    final IssueViewPager pager;

    IssuePageListener(IssueViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onPageSelected(int position) {
        if (pager.laidOut) {
            pager.postSelected(position);
        }
    }
}
