/*
 * Pager for featured content that spaces pages by a dimension resource and shifts each page's
 * content view while scrolling for a parallax effect.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvavex.svenbenny.mibkit.views.BaseViewPager;

import woodland.exploremore.R;

public class FeaturedContentViewPager extends BaseViewPager {
    public FeaturedContentViewPager(Context context) {
        this(context, null);
    }

    public FeaturedContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageMargin((int) getResources().getDimension(R.dimen.featured_issue_page_margin));
        setPageTransformer(false, new BaseViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                View pageContent = page.findViewById(R.id.content);
                // position is the page's offset in page widths, so a page one step right (1.0)
                // moves its content left by a tenth of its width, e.g. -30 for a 300-pixel view.
                if (pageContent != null) {
                    // Simplest scrolling effect:
                    pageContent.setX(position * (-pageContent.getWidth() / 10.0f));
                }
            }
        });
    }
}
