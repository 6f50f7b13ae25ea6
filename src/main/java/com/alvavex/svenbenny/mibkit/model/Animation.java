/*
 * Slideshow element: the parser adds blocks, createView wraps them in a ViewPager fed by
 * AnimationPagerAdapter, and start and stop schedule NextPageRunnable on that pager. Each turn
 * calls start again, so one start keeps pages turning until the last page or stop.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.alvavex.svenbenny.mibkit.LayoutIds;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * A slideshow: one page per block, each block holding one image.
 */
public class Animation extends BlockElement
{
    public boolean showPageIndicator = false;
    public boolean userScrollable = false;
    public boolean autoPlay = false;
    public boolean looping = false;

    /**
     * Seconds between two pages when playing
     */
    public int autoPlayInterval = 0;

    /**
     * Page transition: 0 push, 1 fade, -1 none given
     */
    public int transition = -1;

    public ArrayList<Block> blocks = new ArrayList<>();

    /**
     * Null until createView; start and stop do nothing while it is null, and NextPageRunnable
     * reads it too.
     */
    ViewPager pager = null;

    /**
     * One shared instance, so removeCallbacks in start and stop can cancel the pending turn.
     */
    final Runnable nextPage = new NextPageRunnable(this);

    /**
     * Matches names ignoring case, e.g. Fade gives 1; null or any other name gives -1.
     */
    public static int parseTransition(String string)
    {
        if (string != null)
        {
            if (string.equalsIgnoreCase("push"))
                return 0;
            else if (string.equalsIgnoreCase("fade"))
                return 1;
        }

        return -1;
    }

    public final void add(Block block)
    {
        blocks.add(block);
    }

    @Override
    public final View createView(Context context)
    {
        View slideshowView = LayoutInflater.from(context).inflate(LayoutIds.slideshow, null);

        pager = (ViewPager) slideshowView.findViewById(ViewIds.view_pager);
        pager.setAdapter(new AnimationPagerAdapter(this));

        CirclePageIndicator indicator = (CirclePageIndicator) slideshowView.findViewById(ViewIds.slideShowPageIndicator);
        if (showPageIndicator)
            indicator.setViewPager(pager);
        else
            indicator.setVisibility(View.GONE);

        return slideshowView;
    }

    /**
     * Starts turning the pages every autoPlayInterval seconds
     */
    public final void start()
    {
        if (pager != null)
        {
            // Removing first keeps at most one turn pending, so repeated start calls do not speed
            // the slideshow up.
            pager.removeCallbacks(nextPage);
            // Seconds become milliseconds in long arithmetic, e.g. 5 gives 5000 ms; an interval of
            // 0 posts an immediate turn.
            pager.postDelayed(nextPage, autoPlayInterval * 1000L);
        }
    }

    public final void stop()
    {
        if (pager != null)
            pager.removeCallbacks(nextPage);
    }
}
