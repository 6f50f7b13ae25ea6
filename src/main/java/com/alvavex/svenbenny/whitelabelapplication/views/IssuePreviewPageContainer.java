/*
 * Wraps the preview ViewPager so that pages beyond the pager's own bounds are drawn and can be
 * touched. Clipping is turned off on both the container and the pager, and touches the container
 * gets are passed on to the pager.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the preview image pager so the neighbouring pages show beside the current one, and hands
 * touches on them to the pager.
 */
public class IssuePreviewPageContainer extends FrameLayout {
    private ViewPager pager;

    public IssuePreviewPageContainer(Context context) {
        this(context, null);
    }

    public IssuePreviewPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages outside the pager's bounds are drawn too.
        setClipChildren(false);
    }

    /**
     * Call this before touches arrive. Until it is called, onTouchEvent returns false and the
     * container consumes nothing. The pager's clipping must also be off, or its side pages would
     * still be cut at its edges.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setClipChildren(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches beside the pager reach it as if they were on it.
        return pager != null && pager.dispatchTouchEvent(ev);
    }
}
