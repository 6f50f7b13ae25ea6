/*
 * Holds one block's layout, appearance and content as public fields, and turns text attribute
 * values into the integer codes stored in them. Each static parse method compares a string against
 * a fixed set of keywords, ignoring case. It returns the matching constant from BlockTypes,
 * LayoutMode, Alignment or SnapAlignment, or 0 for null or any other string. The constructor gives
 * a new block an empty element list and a layer of -1. hasTransition is derived only from whether
 * transition is set.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Block implements Parcelable
{
    public String text;

    /**
     * Block type
     */
    public int type;

    public int verticalAnchor;

    public int horizontalAnchor;

    public int alignment;

    public int layer;

    public int width;

    public int height;

    public int left;

    public int top;

    public int right;

    public int bottom;

    public int rotation;

    public int opacity;

    public float scale;

    public int borderWidth;

    public int marginLeft;

    public int marginTop;

    public int marginRight;

    public int marginBottom;

    public int paddingLeft;

    public int paddingTop;

    public int rightPadding;

    public int bottomPadding;

    public PopupSettings popup;

    public int order;

    public DeckTransition transition;

    /**
     * The constructor fills this with an empty list, so elements can be appended to a new block at
     * once. popup, transition and condition start as null.
     */
    public ArrayList<BlockElement> elements;

    public boolean visible;

    public int backgroundColor;

    public int hang;

    public int pinningEdge;

    public int vPinningEdge;

    public boolean pagedContent;

    /**
     * The content's size (content-width, content-height) and the part of it shown first: its
     * corner (initial-x, initial-y) and size (initial-width, initial-height)
     */
    public int imageWidth;

    public int imageHeight;

    public int focusX;

    public int focusY;

    public int sourceWidth;

    public int sourceHeight;

    /**
     * Position of a tower block in the tower
     */
    public int y;

    public Condition condition;

    /**
     * Indicates whether or not the block has a transition
     */
    public final boolean hasTransition()
    {
        return transition != null;
    }

    /**
     * Sets layer to -1, while every other number it touches is 0. Fields it leaves out, such as
     * scale, the margins and horizontalAnchor, keep Java's defaults of 0, false or null.
     */
    public Block()
    {
        this.text = null;

        this.type = 0;
        this.verticalAnchor = 0;
        this.alignment = 0;
        this.layer = -1;

        this.width = 0;
        this.height = 0;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.rotation = 0;
        this.opacity = 0;
        this.borderWidth = 0;

        this.popup = null;
        this.order = 0;
        this.transition = null;
        this.elements = new ArrayList<>();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {

    }

    /**
     * Comparison ignores case, so "Image" and "IMAGE" both give BlockTypes.image. Null or any
     * unlisted word, such as "video", gives 0, whatever BlockTypes itself defines.
     */
    public static int parseType(String string)
    {
        if (string != null)
        {
            if (string.equalsIgnoreCase( "image" ))
                return BlockTypes.image;
            else if (string.equalsIgnoreCase( "media" ))
                return BlockTypes.media;
            else if (string.equalsIgnoreCase( "html" ))
                return BlockTypes.html;
            else if (string.equalsIgnoreCase( "popup" ))
                return BlockTypes.popup;
            else if (string.equalsIgnoreCase( "spacer" ))
                return BlockTypes.spacer;
            else if (string.equalsIgnoreCase( "slideshow" ))
                return BlockTypes.slideshow;
        }

        return 0;
    }

    /**
     * Knows only the three top edges; "bottom", null or any other text returns 0.
     */
    public static int parsePinningEdge(String string)
    {
        if (string != null)
        {
            if (string.equalsIgnoreCase( "top" ))
                return LayoutMode.top;
            else if (string.equalsIgnoreCase( "inner-top" ))
                return LayoutMode.innerTop;
            else if (string.equalsIgnoreCase( "outer-top" ))
                return LayoutMode.outerTop;
        }

        return 0;
    }

    /**
     * A plain edge maps to its Alignment constant and an "outer-" edge to the matching NO_BORDER
     * one, so "outer-left" gives Alignment.LEFT_NO_BORDER. There is no centre value here.
     */
    public static int parseAnchorEdge(String string)
    {
        if (string != null)
        {
            if (string.equalsIgnoreCase( "left" ))
                return Alignment.LEFT;
            else if (string.equalsIgnoreCase( "outer-left" ))
                return Alignment.LEFT_NO_BORDER;
            else if (string.equalsIgnoreCase( "right" ))
                return Alignment.RIGHT;
            else if (string.equalsIgnoreCase( "outer-right" ))
                return Alignment.RIGHT_NO_BORDER;
            else if (string.equalsIgnoreCase( "top" ))
                return Alignment.TOP;
            else if (string.equalsIgnoreCase( "outer-top" ))
                return Alignment.TOP_NO_BORDER;
            else if (string.equalsIgnoreCase( "bottom" ))
                return Alignment.BOTTOM;
            else if (string.equalsIgnoreCase( "outer-bottom" ))
                return Alignment.BOTTOM_NO_BORDER;
        }

        return 0;
    }

    /**
     * Unlike parseAnchorEdge, this accepts "center" but no "outer-" words, so "outer-left" returns
     * 0.
     */
    public static int parseAlignment(String string)
    {
        if (string != null)
        {
            if (string.equalsIgnoreCase( "left" ))
                return SnapAlignment.left;
            else if (string.equalsIgnoreCase( "right" ))
                return SnapAlignment.right;
            else if (string.equalsIgnoreCase( "top" ))
                return SnapAlignment.top;
            else if (string.equalsIgnoreCase( "bottom" ))
                return SnapAlignment.bottom;
            else if (string.equalsIgnoreCase( "center" ))
                return SnapAlignment.center;
        }

        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds a Block from a Parcel.
     */
    public static final Creator<Block> CREATOR = new BlockCreator();

    Block(Parcel parcel)
    {
    }

}
