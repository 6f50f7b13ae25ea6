/*
 * Two argument-free callbacks: implementers learn when a banner touch begins and ends, not where.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Told by BannerViewPager when a touch on the banners starts and when it ends.
 */
public interface BannerTouchListener {
    void onBannerTouchStarted();

    void onBannerTouchEnded();
}
