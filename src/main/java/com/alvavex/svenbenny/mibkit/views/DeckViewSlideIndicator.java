/*
 * Draws the deck's page dots and relays the deck's page events. setDeckViewPager makes the
 * indicator the pager's listener; each callback updates the dots first and then forwards to the
 * optional listener set with setOnPageChangedListener.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * The dots of a vertical's deck, one per slide. It is the deck's page change listener and passes
 * every change on to the listener set on it.
 */
public class DeckViewSlideIndicator extends CirclePageIndicator {
    private ViewPager.OnPageChangeListener listener;

    public DeckViewSlideIndicator(Context context) {
        this(context, null);
    }

    public DeckViewSlideIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeckViewPager(DeckViewPager pager) {
        // setViewPager installs the indicator as the pager's change listener, so code that wants
        // the deck's page events registers here instead of on the pager.
        setViewPager(pager);
    }

    public void setOnPageChangedListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The listener may be null; then only the dots change.
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
