/*
 * Switches slide media when the deck pager changes page, but only while the fragment is selected
 * and its vertical has slides.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.support.v4.view.ViewPager;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;

final class SlidePageListener extends ViewPager.SimpleOnPageChangeListener
{
    final VerticalFragment fragment;

    SlidePageListener (VerticalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected (int page)
    {
        if (fragment.selected) {
            if (fragment.verticalModel.getSlides () != null) {
                Logger.debug (VerticalFragment.TAG, "Slide is now: " + page);
                final DeckViewPager slidePager = (DeckViewPager)fragment.getView ().findViewById (ViewIds.deckViewPager);
                // The focused slide comes from the pager, not from the page index.
                Slide newFocusSlide = slidePager.getCurrentSlide ();
                for (Slide s: fragment.verticalModel.getSlides ().slides) {
                    // The comparison uses fragment.currentSlideId, not newFocusSlide, so only a
                    // slide named like currentSlideId escapes pausing. The new slide is started
                    // after the loop.
                    if (!s.name.equals (fragment.currentSlideId)) {
                        fragment.pauseSlideMedia (s);
                    }
                }
                fragment.playSlideMedia (newFocusSlide);
            }
        }
    }
}
