/*
 * Waits for a TowerScrollView to stop scrolling, then snaps it to a nearby aligned block. Each run
 * compares the scroll offset with the view's lastScrollY; while they differ, it stores the new
 * offset and reposts itself 100 ms later, so polling goes on until two samples agree. Once
 * settled, it walks the tower model's blocks in order and smooth-scrolls to the first match, using
 * a padding picked through SnapModes.byAlignment. It then clears the dragging flag and runs the
 * view's transition, visibility and TOC steps.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.res.Configuration;
import android.os.Handler;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.model.Block;

import java.util.Iterator;

final class ScrollIdleChecker implements Runnable {
    final TowerScrollView scrollView;
    
    ScrollIdleChecker(final TowerScrollView scrollView) {
        super();
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        final int currentPosition = scrollView.getScrollY();
        // Equal offsets mean the view has not moved since the previous sample.
        if (currentPosition == scrollView.lastScrollY) {
            TowerScrollView view = this.scrollView;
            if (view.getContext() != null && view.issueSize != null) {
                Block targetBlock = null;
                int orient = view.getContext().getResources().getConfiguration().orientation;
                // Padding starts as the issue height, which only cases 1 and 2 read; every branch
                // of the switch replaces it.
                int padding = view.issueSize.height;
                int metrixHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
                int metrixWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
                Iterator iterator = ((TowerContentView)view.findViewById(ViewIds.towerFrame)).getTowerModel().blocks.iterator();

                int scrollHeight;
                // first aligned block between just above the top and the middle of the screen
                while(iterator.hasNext()) {
                    Block block = (Block)iterator.next();
                    scrollHeight = block.y;
                    // The window is recomputed for each block from the live offset: with scrollY
                    // 1000 and a 1920 px tall screen, a block qualifies only if its y lies
                    // strictly between 900 and 1960.
                    int scrollY = view.getScrollY() + metrixHeight / 2;
                    int scrollYReverse = view.getScrollY() - 100;
                    // Blocks with alignment 0 never qualify, which keeps the lookup at alignment -
                    // 1 below from using index -1.
                    if (scrollHeight > scrollYReverse && scrollHeight < scrollY && block.alignment != 0) {
                        targetBlock = block;
                        break;
                    }
                }

                if (targetBlock != null) {
                    switch (SnapModes.byAlignment[targetBlock.alignment - 1]) {
                        case 1:
                            // Centres the block against the shorter screen side: issue height 2000
                            // on a 1080 x 1920 screen gives (2000 - 1080) / 2 = 460, so the target
                            // becomes y - 460.
                            padding = (padding - Math.min(metrixHeight, metrixWidth)) / 2;
                            break;
                        case 2:
                            // Only landscape gets a half-gap padding here, taken from the screen
                            // height; portrait puts the block at the top edge.
                            if (orient != Configuration.ORIENTATION_PORTRAIT) {
                                padding = (padding - metrixHeight) / 2;
                            } else {
                                padding = 0;
                            }
                            break;
                        default:
                            padding = 0;
                    }
                    scrollHeight = targetBlock.y;
                    // In landscape the layout's top inset comes off the padding, so a top of 50
                    // moves the target 50 px further down the content.
                    if (orient != Configuration.ORIENTATION_PORTRAIT) {
                        padding -= view.layoutMetrics.top;
                    }
                    view.smoothScrollTo(0, scrollHeight - padding);
                }
            }
            // These run once the scroll has settled, even when no block matched or the context or
            // issue size was missing. The drag is over, so the deck may take gestures again.
            this.scrollView.dragging = false;
            this.scrollView.postTransitionEvent();
            this.scrollView.updateBlockVisibility(false);
            this.scrollView.scrollToTOCIfNecessary(false);
        } else {
            // Still moving: remember this offset and sample again in 100 ms; with no handler,
            // polling stops and the completion steps above are not reached.
            scrollView.lastScrollY = currentPosition;
            Handler handler = scrollView.getHandler();
            if (handler != null) {
                handler.postDelayed(this, 100L);
            }
        }
    }
}
