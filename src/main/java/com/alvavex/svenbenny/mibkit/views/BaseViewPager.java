/*
 * A common ViewPager base for the app's pagers. It adds no behaviour, only a PageTransformer name
 * that implementers can pass straight to setPageTransformer.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager the app's pagers build on. Its PageTransformer is the support library's, under the
 * name the subclasses use.
 */
public class BaseViewPager extends ViewPager {

    /**
     * Called for each page as the pager scrolls; position is the page's offset from the current
     * page, -1 to the left, 0 centred, 1 to the right.
     */
    public interface PageTransformer extends ViewPager.PageTransformer {
    }

    public BaseViewPager(Context context) {
        this(context, null);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
