/*
 * Adds nothing to CirclePageIndicator. The two constructors forward to it, and the Context plus
 * AttributeSet one is what layout inflation uses.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Page indicator of the preview image pager.
 */
public class IssuePreviewPageIndicator extends CirclePageIndicator {

    public IssuePreviewPageIndicator(Context context) {
        super(context);
    }

    public IssuePreviewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
