/*
 * Pages a deck. instantiateItem inflates a slide frame, paints its background unless the colour is
 * fully transparent, and has BlockViewFactory add each block's views where createLayoutParams
 * places them. The frame is added to the pager and is itself the page's key object. The
 * IssueBorder, worked out once from the display metrics, orientation and page size, gives the left
 * and top offsets. TowerScrollAdapter shares createLayoutParams and passes each block's y as the
 * top.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.LayoutIds;
import com.alvavex.svenbenny.mibkit.blockview.BlockViewFactory;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;

import java.util.ArrayList;

/**
 * The pages of a deck, one per slide: the slide layout with the views of the slide's blocks, the
 * page of the issue centred on the screen.
 */
public class SlideAdapter extends PagerAdapter {
    public final ArrayList<Slide> slides;
    private final Context context;
    private final float scale;
    private final IssueBorder border;

    /**
     * size is the scaled size of an issue page.
     */
    public SlideAdapter(ArrayList<Slide> slides, Context context, IssueSize size, float scale) {
        this.slides = slides;
        this.context = context;
        this.scale = scale;
        // The orientation is read once, when the adapter is built, so the border matches that
        // orientation only.
        this.border = new IssueBorder(context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration().orientation, size.height, size.width);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Slide slide = slides.get(position);
        FrameLayout slideView = (FrameLayout) LayoutInflater.from(context).inflate(LayoutIds.slide, container, false);
        // Alpha 0, which includes a colour left at 0, keeps the layout's own background.
        if (Color.alpha(slide.backgroundColor) != 0) {
            slideView.setBackgroundColor(slide.backgroundColor);
        }
        // Null options load the images with the image loader's default options.
        for (Block block : slide.blocks) {
            BlockViewFactory.createViews(context, slideView, block, createLayoutParams(block, border, border.top), scale, null);
        }
        container.addView(slideView);
        return slideView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the slideView returned by instantiateItem, which isViewFromObject also relies
        // on.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The place of a block's content: its box less its margins, the page's side border to its
     * left and top above it.
     */
    static FrameLayout.LayoutParams createLayoutParams(Block block, IssueBorder border, int top) {
        // e.g. a 400 by 300 block with margins left 10, right 10, top 5 and bottom 15 gets 380 by
        // 280, placed at border.left + 10 and top + 5.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(block.width - (block.marginLeft + block.marginRight),
                block.height - (block.marginTop + block.marginBottom));
        params.leftMargin = border.left + block.marginLeft;
        // Slides pass border.top here; towers pass the block's own y.
        params.topMargin = top + block.marginTop;
        return params;
    }
}
