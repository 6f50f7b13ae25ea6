/*
 * Shows one Block either as a dialog or as an embedded fragment. newInstance copies the block's
 * margins, size and popup flags into the arguments, together with the block itself. onCreateView
 * then rebuilds a FrameLayout from the parcelled block. Image elements and other non-clickable
 * elements are sized to the block less one margin per anchor. Clickable areas sit at their own
 * coordinates and are raised above the rest. A block covering more than half the screen also
 * closes on a tap when its popup has a close box.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.mibkit.model.Alignment;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.ImageElement;

import java.util.ArrayList;

public final class BlockFragment extends android.support.v4.app.DialogFragment
{
    /**
     * The boolean parameter is stored under "dual-layout", not "initially-visible"; the popup's
     * own initiallyVisible flag goes under the latter key. "id" takes the block's text.
     */
    public static BlockFragment newInstance(Block block, boolean initiallyVisible)
    {
        BlockFragment f = new BlockFragment();
        Bundle args = new Bundle();
        args.putString ("id", block.text);
        args.putInt ("margin-left", block.marginLeft);
        args.putInt ("margin-top", block.marginTop);
        args.putInt("margin-right", block.marginRight);
        args.putInt("margin-bottom", block.marginBottom);
        args.putInt("height", block.height);
        args.putInt("width", block.width);
        args.putString("path", block.popup.url);
        args.putBoolean("centered", block.popup.center);
        args.putBoolean("closebox-enabled", block.popup.closeBox);
        args.putBoolean("initially-visible",
                        block.popup.initiallyVisible);
        // Besides "dual-layout", this class reads back only this parcelled block and the width and
        // height ints.
        args.putParcelable("block", block);
        args.putBoolean("dual-layout", initiallyVisible);
        f.setArguments(args);

        return f;
    }

    /**
     * Only on a restore (non-null saved state) with "dual-layout" set does this call
     * dismissAllowingStateLoss(). A fresh instance skips it.
     */
    @Override
    public final void onCreate (final Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        if (savedInstanceState != null && getArguments () != null) {
            if (getArguments ().getBoolean ("dual-layout",
                                false)) {
                dismissAllowingStateLoss ();
            }
        }
    }

    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Expects arguments built by newInstance. Without a "block" entry, the loop below throws
        // NullPointerException.
        final Block block = getArguments ().getParcelable ("block");
        FrameLayout.LayoutParams params;
        final FrameLayout rootView = new FrameLayout (getActivity ());

        final ArrayList<View> overlayingViews = new ArrayList<View> ();
        for (BlockElement element: block.elements) {
            if (ImageElement.class.isInstance (element)) {
                final ImageElement image = (ImageElement)element;
                final ImageView iView = image.createImageView (getActivity ());
                int width = block.width;
                int height = block.height;
                // An anchor of 0 keeps the full block size. RIGHT subtracts the right margin, and
                // any other non-zero anchor subtracts the left one. Example: width 400, anchor
                // RIGHT and marginRight 20 give 380.
                if (block.horizontalAnchor != 0) {
                    if (block.horizontalAnchor == Alignment.RIGHT) {
                        width -= block.marginRight;
                    } else {
                        width -= block.marginLeft;
                    }
                }
                if (block.verticalAnchor != 0) {
                    if (block.verticalAnchor == Alignment.BOTTOM) {
                        height -= block.marginBottom;
                    } else {
                        height -= block.marginTop;
                    }
                }
                params = new FrameLayout.LayoutParams (width, height);
                // addView throws IllegalStateException for a view that already has a parent, so
                // the view is detached first.
                if (iView.getParent () != null) {
                    ((ViewGroup)iView.getParent ()).removeView (iView);
                }
                rootView.addView (iView, params);
                // FIT_XY stretches the loaded image to exactly width by height, ignoring its
                // aspect ratio.
                iView.setScaleType (ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance ().displayImage (image.getSourceUri ().toString (), iView);
            } else if (ClickableArea.class.isInstance (element)) {
                final ClickableArea clickableArea = (ClickableArea)element;
                final View v = clickableArea.createView (getActivity ());
                // Clickable areas ignore the block anchors: they take their own size and sit at
                // x,y through the left and top margins.
                params = new FrameLayout.LayoutParams (clickableArea.width, clickableArea.height);
                params.leftMargin = clickableArea.x;
                params.topMargin = clickableArea.y;
                if (v.getParent () != null) {
                    ((ViewGroup)v.getParent ()).removeView (v);
                }
                rootView.addView (v, params);
                // These views are collected and raised only after all siblings are added, because
                // each later addView appends on top of views raised earlier.
                overlayingViews.add (v);
            } else {
                final View view = element.createView (getActivity ());
                int width = block.width;
                int height = block.height;
                if (block.horizontalAnchor != 0) {
                    if (block.horizontalAnchor == Alignment.RIGHT) {
                        width -= block.marginRight;
                    } else {
                        width -= block.marginLeft;
                    }
                }
                if (block.verticalAnchor != 0) {
                    if (block.verticalAnchor == Alignment.BOTTOM) {
                        height -= block.marginBottom;
                    } else {
                        height -= block.marginTop;
                    }
                }
                // Unlike images, the params are set on the view itself, and addView(view) keeps
                // them.
                view.setLayoutParams (new FrameLayout.LayoutParams (width, height));
                if (view.getParent () != null) {
                    ((ViewGroup)view.getParent ()).removeView (view);
                }
                rootView.addView (view);
            }
        }
        // make sure that overlaying views are on top of everything else
        for (View overlayingView: overlayingViews) {
            overlayingView.bringToFront ();
        }

        // A fully transparent colour, including 0, leaves the root's background unset.
        if (Color.alpha (block.backgroundColor) != 0) {
            rootView.setBackgroundColor (block.backgroundColor);
        }
        // getDialog() returns null when the fragment is embedded rather than shown as a dialog.
        if (getDialog () != null) {
            getDialog ().setCanceledOnTouchOutside (true);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics ();
        int screenArea = metrics.widthPixels * metrics.heightPixels;
        int blockArea = getArguments ().getInt ("width", 0) * getArguments ().getInt ("height", 0);
        // Example: a 1080x1920 screen has area 2073600, half of which is 1036800. A 1000x1100
        // block (1100000) gets the click listener; a 1000x1000 block does not.
        if (screenArea / 2 < blockArea) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v)
                {
                    // The close-box flag is read at click time from the parcelled block.
                    if (block.popup.closeBox) {
                        dismiss ();
                    }
                }
            });
        }

        return rootView;
    }
}
