/*
 * Places a tower's blocks on one vertical axis at construction, writing each y into the Block
 * objects themselves. Afterwards it keeps views only for blocks inside a window the scroll view
 * gives. attachViews creates the views of blocks that reach into the window and records them by
 * block. detachViews removes the views of blocks that have left and forgets them, so a block that
 * comes back gets new views.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.alvavex.svenbenny.mibkit.blockview.BlockViewFactory;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out the blocks of a tower one under the other and keeps views only for those near the
 * screen: the TowerScrollView asks it to attach the blocks of the strips that come into its window
 * and to detach those of the strips that leave it.
 */
public class TowerScrollAdapter {
    /**
     * Height of the whole tower, down to the bottom of its last block.
     */
    public int totalHeight;

    private final Context context;
    private final float scale;
    private final DisplayImageOptions displayImageOptions;
    private final ArrayList<Block> blocks;
    private final IssueBorder border;
    /**
     * The views of each attached block, by block.
     */
    private final Map<Block, List<View>> attached = new LinkedHashMap<Block, List<View>>();

    /**
     * Sets each block's y: a block starts where the one above it ends, less its hang, the part of
     * it that hangs over that block. A popup takes no room: it lies over the block above it. Null
     * options load images with the image loader's defaults.
     */
    public TowerScrollAdapter(Context context, float scale, DisplayImageOptions displayImageOptions, ArrayList<Block> blocks,
                              IssueBorder border, String version) {
        this.context = context;
        this.scale = scale;
        this.displayImageOptions = displayImageOptions;
        this.blocks = blocks;
        this.border = border;

        // e.g. heights 500 and 300, the second with hang 50: the first gets y 0 and top becomes
        // 500; the second gets y 450 and top 750; a popup after them gets y 450, and totalHeight
        // is 750.
        int top = 0;
        int lastY = 0;
        for (Block block : blocks) {
            // A popup takes lastY, the y of the last non-popup block, and leaves top alone; a
            // popup before any other block gets 0.
            if (block.popup != null) {
                block.y = lastY;
            } else {
                block.y = top - block.hang;
                lastY = block.y;
                top = block.y + block.height;
            }
        }
        // Popups are not counted, so one that reaches below the last block is not in totalHeight.
        this.totalHeight = top;
    }

    public int getContentHeight() {
        return totalHeight;
    }

    /**
     * Adds the views of the blocks that reach into [top, bottom] and have none yet. They go in
     * tower order, so a lower block is drawn over the one above it.
     */
    public void attachViews(int top, int bottom, TowerContentView parent, int delta) {
        // index counts the views held by attached blocks earlier in the list and is passed to
        // createViews with each new block.
        int index = 0;
        for (Block block : blocks) {
            List<View> views = attached.get(block);
            // The ends are open: a block from 100 to 300 is not attached for the window [300,
            // 600], because 300 > 300 is false.
            if (views == null && block.y < bottom && block.y + block.height > top) {
                views = BlockViewFactory.createViews(context, parent, block,
                        SlideAdapter.createLayoutParams(block, border, block.y), scale, displayImageOptions, index);
                attached.put(block, views);
            }
            if (views != null) {
                index += views.size();
            }
        }
    }

    /**
     * Removes the views of the blocks that left the window. After a scroll down (delta above 0)
     * [top, bottom] is the strip above the window, after a scroll up (delta below 0) the strip
     * below it; with delta 0 it is the window itself and every block outside it goes.
     */
    public void detachViews(int top, int bottom, TowerContentView parent, int delta) {
        ArrayList<Block> gone = new ArrayList<Block>();
        for (Map.Entry<Block, List<View>> entry : attached.entrySet()) {
            Block block = entry.getKey();
            boolean left;
            if (delta > 0) {
                // After a scroll down, a block that ends at or above the strip's bottom goes, e.g.
                // for strip [0, 400] a block from 200 to 400 goes and one from 200 to 450 stays.
                left = block.y + block.height <= bottom;
            } else if (delta < 0) {
                // After a scroll up, a block that starts at or below the strip's top goes.
                left = block.y >= top;
            } else {
                // Any block that does not overlap the window goes.
                left = block.y + block.height <= top || block.y >= bottom;
            }
            if (left) {
                for (View view : entry.getValue()) {
                    parent.removeView(view);
                }
                gone.add(block);
            }
        }
        // Removed after the loop, since removing while iterating over entrySet would throw
        // ConcurrentModificationException.
        for (Block block : gone) {
            attached.remove(block);
        }
    }

    /**
     * The views are made again from the blocks, so there is nothing to keep.
     */
    public Parcelable saveState() {
        return new Bundle();
    }

    /**
     * Nothing to restore: blocks get their views again on the next attachViews.
     */
    public void restoreState(Parcelable state) {
    }
}
