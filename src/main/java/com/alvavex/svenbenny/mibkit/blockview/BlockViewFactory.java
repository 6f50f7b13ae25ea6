/*
 * Builds the Android views for one Block, adds them to a parent ViewGroup and returns them. A
 * block with no elements becomes a single colored fill or a height-only Space. A modal popup block
 * adds nothing, while an inline popup block adds an InlinePopupView that becomes the parent of
 * everything after it. A block whose image overflows its padded area, or whose scale is above 1,
 * becomes a single ZoomImageView. Any other block gets an optional background view followed by one
 * view per element, each laid out from a copy of the block's params, and the insertion index is
 * advanced so the block's views stay together in order.
 */
package com.alvavex.svenbenny.mibkit.blockview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;

import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.model.Animation;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.ClickableArea;
import com.alvavex.svenbenny.mibkit.model.FitMode;
import com.alvavex.svenbenny.mibkit.model.ImageElement;
import com.alvavex.svenbenny.mibkit.model.MediaMode;
import com.alvavex.svenbenny.mibkit.model.PopupType;
import com.alvavex.svenbenny.mibkit.model.VideoElement;
import com.alvavex.svenbenny.mibkit.model.WebClickable;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.ViewUtils;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless set of static builders; TAG is only used for logging.
 */
public class BlockViewFactory {
    private static String TAG = BlockViewFactory.class.getSimpleName();
    /**
     * Passes index -1, which makes every addView call append to the end of the parent.
     */
    public static List<View> createViews(Context context, ViewGroup parentView, Block b,
                                         FrameLayout.LayoutParams params, float scaleMax, DisplayImageOptions displayImageOptions) {
        return createViews(context, parentView, b, params, scaleMax, displayImageOptions, -1);
    }

    /**
     * The params carry the block's position as margins and its size in pixels, and index is where
     * the first view goes in the parent (-1 appends). scaleMax is used only as the initial zoom of
     * an unscaled zoom block. The result is every view added, except inside an inline popup, where
     * it is just the popup.
     */
    public static List<View> createViews(Context context, ViewGroup parentView, Block b,
                                         FrameLayout.LayoutParams params, float scaleMax, DisplayImageOptions displayImageOptions, int index) {
        final List<BlockElement> list = b.elements;
        List<View> initialElementsViews = new ArrayList<>();
        List<View> videos = new ArrayList<>();
        List<View> views = new ArrayList<>();

        if (list.isEmpty()) {
            // Only a visible color (alpha above 0) gets a drawn view; a transparent block still
            // reserves its height through a Space placed at the block's top margin.
            if (Color.alpha(b.backgroundColor) != 0) {
                View fillView = new View(context);
                fillView.setBackgroundColor(b.backgroundColor);
                parentView.addView(fillView, index, params);
                views.add(fillView);

            } else {
                final Space fillView = new Space(context);
                ViewGroup.LayoutParams fillParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, b.height);
                ((FrameLayout.LayoutParams) fillParams).setMargins(0, params.topMargin, 0, 0);
                parentView.addView(fillView, index, fillParams);
                views.add(fillView);
            }
            return views;
        }

        // Once set, children are placed relative to the popup (margins reset to the popup's
        // origin) and the returned list collapses to the popup alone.
        boolean popupNeedsScrollContainer = false;
        if(b.popup != null) {
            if (b.popup.type == PopupType.MODAL) {
                // A modal popup adds nothing and returns an empty list.
                return views;
            }
            InlinePopupView popup = new InlinePopupView(context);
            if (b.popup != null && !b.popup.initiallyVisible) {
                popup.setVisibility(View.GONE);
            }
            popupNeedsScrollContainer = true;
            if (!TextUtils.isEmpty(b.text)) {
                popup.setId(ViewUtils.positiveHash(b.text));
            }
            parentView.addView(popup, index, params);
            views.add(popup);
            // Later views go inside the popup; the outer index has no meaning there, so it is
            // reset to -1 and children are appended.
            parentView = popup;

            index = -1;
        }

        // An image larger than the padded block area is shown in a zoomable view
        boolean needsZoomView = b.imageWidth > (b.width - (b.left + b.right))
                || b.imageHeight > (b.height - (b.top + b.bottom));

        // Example: width 1000 with left and right padding of 20 leaves 960, so a 1200-wide image
        // takes this branch.
        if (needsZoomView || b.scale > 1.f) {
            ZoomImageView zoomView = new ZoomImageView(context);
            if (!TextUtils.isEmpty(b.text)) {
                zoomView.setId(ViewUtils.positiveHash(b.text));
            }
            // A copy is made so that zeroing margins never changes the caller's shared params.
            FrameLayout.LayoutParams zoomParams = new FrameLayout.LayoutParams((FrameLayout.MarginLayoutParams) params);
            // Inside a popup, the zoom view sits at the popup's origin, since the block offset is
            // already on the popup.
            if (popupNeedsScrollContainer) {
                zoomParams.topMargin = 0;
                zoomParams.leftMargin = 0;
            }
            zoomView.setLayoutParams(zoomParams);

            // Only the first ImageElement's URI is used; other elements of a zoom block get no
            // view.
            Uri imageUri = null;
            for (BlockElement e : list) {
                if (ImageElement.class.isInstance(e)) {
                    imageUri = e.getSourceUri();
                    break;
                }
            }

            if (imageUri == null) {
                Logger.e(TAG, "uri is null, Panning/Zoom blocks must contain a image");
                // Returns whatever was already added, which is the popup if one was created.
                return views;
            }
            ImageLoader.getInstance().displayImage(imageUri.toString(), zoomView, displayImageOptions);
            zoomView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(new LongPressEvent());
                    return true;
                }
            });
            zoomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new SingleTapEvent());
                }
            });
            // crop is the smaller of the image-to-source ratios; e.g. imageWidth 2000 over
            // sourceWidth 1000 gives 2, imageHeight 1500 over sourceHeight 1000 gives 1.5, so crop
            // is 1.5.
            boolean needsClippedZoom = b.scale > 1.f;
            float crop;
            float imageAspect = ((float) b.imageWidth) / b.sourceWidth;
            float imageAspectHeight = ((float) b.imageHeight) / b.sourceHeight;
            float scaleFactor;
            if (imageAspect < imageAspectHeight) {
                crop = imageAspect;
            } else {
                crop = imageAspectHeight;
            }
            // Max zoom is the smaller of the scaled image size over the view size. Example:
            // imageWidth 1000 with scale 2 over width 500 gives 4, imageHeight 600 with scale 2
            // over height 400 gives 3, so max zoom is 3.
            if (needsClippedZoom) {
                float scaleFactorMax1 = ((float) b.imageWidth * b.scale) / params.width;
                float scaleFactorMax2 = ((float) b.imageHeight * b.scale) / params.height;
                scaleFactor = scaleFactorMax1 < scaleFactorMax2 ? scaleFactorMax1 : scaleFactorMax2;
            } else {
                // With both min and max at 1, an unscaled oversized image can only be panned, not
                // zoomed.
                scaleFactor = 1;
            }

            zoomView.setMaxZoom(scaleFactor);
            zoomView.setMinZoom(1.f);

            // Maps the focus point from image pixels to view pixels; e.g. focusX 500 of imageWidth
            // 1000 in a 400-wide view gives 200.
            float focusX = ((float) b.focusX / b.imageWidth) * params.width;
            float focusY = ((float) b.focusY / b.imageHeight) * params.height;

            zoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            zoomView.setFocus(needsClippedZoom ? crop : scaleMax, focusX, focusY);
            if (Color.alpha(b.backgroundColor) != 0) {
                zoomView.setBackgroundColor(b.backgroundColor);
            }
            // No params argument is given because zoomParams were already set on the view.
            parentView.addView(zoomView, index);
            views.add(zoomView);
            return views;
        }

        // Added before the elements so it is drawn beneath them; the index is advanced so elements
        // land after it, while -1 stays -1 to keep appending.
        if (Color.alpha(b.backgroundColor) != 0) {
            View bgView = new View(context);
            bgView.setBackgroundColor(b.backgroundColor);
            FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams((FrameLayout.MarginLayoutParams) params);
            if (popupNeedsScrollContainer) {
                bgParams.topMargin = 0;
                bgParams.leftMargin = 0;
            }
            parentView.addView(bgView, index, bgParams);
            views.add(bgView);
            if (index >= 0) {
                ++index;
            }
        }

        for (BlockElement be : list) {
            // Clamping keeps addView from throwing when index has run past the child count, for
            // instance after a video that added no view; -1 is unchanged by the min.
            int actualIndex = Math.min(index, parentView.getChildCount());
            if (ImageElement.class.isInstance(be)) {
                ImageView image = ((ImageElement) be).createImageView(context);
                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                        (FrameLayout.MarginLayoutParams) params);

                // Inside a popup the image sits at the popup's origin; outside it keeps the
                // block's margins and takes the id from the block text.
                if (popupNeedsScrollContainer) {
                    childParams.topMargin = 0;
                    childParams.leftMargin = 0;
                } else if(!TextUtils.isEmpty(b.text)) {
                    image.setId(ViewUtils.positiveHash(b.text));
                }

                parentView.addView(image, actualIndex, childParams);
                views.add(image);

                // FIT_XY stretches the image to the full block size regardless of its aspect
                // ratio.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(be.getSourceUri().toString(), image, displayImageOptions);
            } else if (VideoElement.class.isInstance(be)) {
                VideoElement ve = (VideoElement) be;
                // Videos in any other media mode add no view here, yet the index below still
                // advances.
                if (ve.mediaType == MediaMode.INLINE) {
                    View vidView = ve.createView(context);
                    FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                            (FrameLayout.MarginLayoutParams) params);
                    // The video uses its own size and offset: inside a popup the offset is from
                    // the popup's origin, otherwise it is added to the block's margins, e.g.
                    // topMargin 300 plus y 40 gives 340.
                    childParams.height = ve.height;
                    childParams.width = ve.width;
                    if (popupNeedsScrollContainer) {
                        childParams.leftMargin = ve.x;
                        childParams.topMargin = ve.y;
                    } else {
                        childParams.leftMargin += ve.x;
                        childParams.topMargin += ve.y;
                    }

                    // A view may have only one parent and addView throws otherwise, so a view
                    // returned again by createView is detached first.
                    if(vidView.getParent() != null) {
                        //noinspection ConstantConditions
                        ((ViewGroup)vidView.getParent()).removeView(vidView);
                    }
                    parentView.addView(vidView, actualIndex, childParams);
                    views.add(vidView);
                    videos.add(vidView);
                }
            } else if (ClickableArea.class.isInstance(be)) {
                ClickableArea ca = (ClickableArea) be;
                final View clickArea = ca.createView(context);
                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                        (FrameLayout.MarginLayoutParams) params);
                childParams.height = ca.height;
                childParams.width = ca.width;
                if (popupNeedsScrollContainer) {
                    childParams.leftMargin = ca.x;
                    childParams.topMargin = ca.y;
                } else {
                    childParams.leftMargin += ca.x;
                    childParams.topMargin += ca.y;
                    if(!TextUtils.isEmpty(b.text)) {
                        clickArea.setId(ViewUtils.positiveHash(b.text));
                    }
                }
                parentView.addView(clickArea, actualIndex, childParams);
                views.add(clickArea);
                // Recorded so clickable areas can be raised above the other views after the loop.
                initialElementsViews.add(clickArea);
            } else if (Animation.class.isInstance(be)) {
                View animationView = ((Animation) be).createView(context);
                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                        (FrameLayout.MarginLayoutParams) params);

                if (popupNeedsScrollContainer) {
                    childParams.topMargin = 0;
                    childParams.leftMargin = 0;
                } else if(!TextUtils.isEmpty(b.text)) {
                    animationView.setId(ViewUtils.positiveHash(b.text));
                }

                parentView.addView(animationView, actualIndex, childParams);
                views.add(animationView);
            } else if (WebClickable.class.isInstance(be)) {
                View clickView = be.createView(context);
                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                        (FrameLayout.MarginLayoutParams) params);

                if (popupNeedsScrollContainer) {
                    childParams.topMargin = 0;
                    childParams.leftMargin = 0;
                } else if(!TextUtils.isEmpty(b.text)) {
                    clickView.setId(ViewUtils.positiveHash(b.text));
                }

                parentView.addView(clickView, actualIndex, childParams);
                views.add(clickView);
            } else {
                View otherView = be.createView(context);
                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                        (FrameLayout.MarginLayoutParams) params);
                // Other elements wrap their content at the block's position instead of filling the
                // block.
                childParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                childParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                if (!popupNeedsScrollContainer && !TextUtils.isEmpty(b.text)) {
                    otherView.setId(ViewUtils.positiveHash(b.text));
                }

                parentView.addView(otherView, actualIndex, childParams);
                views.add(otherView);
            }

            // Moves the insertion point past this element so the next one lands after it; -1 keeps
            // appending.
            if (actualIndex >= 0) {
                ++actualIndex;
            }
            index = actualIndex;
        }

        // bringToFront moves a view to the end of the child list, so click areas are raised first
        // and videos last, leaving videos on top and click areas above everything else.
        for (View v : initialElementsViews) {
            v.bringToFront();
        }

        for (View v : videos) {
            v.bringToFront();
        }

        // In debug builds, a 1px blue line marks the top of a block that has a transition.
        if (Logger.DEBUG && b.hasTransition()) {
            final View fillView = new View(context);
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

            ((FrameLayout.LayoutParams) lp).setMargins(0, params.topMargin, 0, 0);
            fillView.setBackgroundColor(Color.BLUE);
            parentView.addView(fillView, index, lp);
            views.add(fillView);
        }

        // Inside a popup the caller receives only the popup, which holds all the other views as
        // its children.
        if (popupNeedsScrollContainer) {
            views = new ArrayList<>();
            views.add(parentView);
        }
        return views;
    }

}
