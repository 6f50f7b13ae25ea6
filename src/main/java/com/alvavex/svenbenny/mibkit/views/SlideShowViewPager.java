/*
 * A pager that records whether its pages are currently away from a rest position. Other code can
 * read the public swiping flag to decide who handles touches.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of a slide show block. The tower hands it the touches over it and leaves them to it
 * while it is swiping.
 */
public class SlideShowViewPager extends BaseViewPager {
    /**
     * True while a page is between its rest positions, from the first move of a swipe until the
     * pager has settled.
     */
    public boolean swiping;

    public SlideShowViewPager(Context context) {
        this(context, null);
    }

    public SlideShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // offsetPixels is 0 only when a page sits exactly in place; mid-swipe, a value such as 120
        // sets swiping to true. The super call runs first, so the pager's own scroll handling is
        // unchanged.
        this.swiping = offsetPixels != 0;
    }
}
