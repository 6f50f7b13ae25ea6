/*
 * Scheduled by Animation.start; each run scrolls one page smoothly and calls start to schedule the
 * next.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * Turns a playing slideshow to its next page; after the last page it starts over only when
 * looping.
 */
final class NextPageRunnable implements Runnable
{
    final Animation animation;

    NextPageRunnable(Animation animation)
    {
        this.animation = animation;
    }

    @Override
    public final void run()
    {
        int next = animation.pager.getCurrentItem() + 1;
        if (next >= animation.blocks.size())
        {
            // Example: with 3 blocks on page 2, next is 3; without looping the run returns without
            // calling start, which ends the chain.
            if (!animation.looping)
                return;
            next = 0;
        }

        animation.pager.setCurrentItem(next, true);
        animation.start();
    }
}
