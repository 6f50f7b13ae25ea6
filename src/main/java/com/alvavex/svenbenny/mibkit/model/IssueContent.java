/*
 * Parsed state of one vertical, filled field by field by the parser's listeners. Layout data lives
 * in paired primary and secondary fields, and getTowerModel and getSlides pick the secondary one
 * only when dualLayout is set and the parse orientation is landscape, so single-layout content
 * always uses primary. Popup and media blocks are also indexed by id in the two maps.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.res.Configuration;

import java.net.URL;
import java.util.HashMap;

/**
 * A parsed vertical (vertical.xml): its deck of slides and its tower of blocks, in one layout or
 * in a portrait (primary) and a landscape (secondary) layout.
 */
public class IssueContent
{
    public String verticalId;

    /**
     * The article-id, reported to analytics
     */
    public String articleName;

    public String articlePart;

    public boolean includeInIssuePreview;

    public boolean sharing;

    public URL sharingUrl;

    public boolean toc;

    public String device;

    /**
     * 0 any orientation, 1 portrait only, 2 landscape only
     */
    public int forcedOrientation;

    /**
     * The device orientation the vertical was parsed for
     */
    public int orientation;

    /**
     * Whether a double tap hides the tower to show the deck (tower-and-deck)
     */
    public boolean doubleTapEnabled;

    public boolean towerFollowsDeck;

    public int backgroundColor;

    public int knockbackColor;

    /**
     * Whether the deck fades as the tower scrolls over it, and down to which alpha
     */
    public boolean hasOverlay;

    public float overlayAlpha;

    public boolean dualLayout;

    /**
     * Popup blocks by block id
     */
    public HashMap<String, Block> blocksById;

    /**
     * Media blocks by media id
     */
    public HashMap<String, Block> mediaBlocks;

    public TowerModel primaryTower;
    public TowerModel secondaryTower;

    /**
     * Both start null; DeckSlideListener creates the one it needs when the first slide of that
     * section ends.
     */
    public ItemList primaryItems;
    public ItemList secondaryItems;

    public String price;

    public final void setDevice(String device)
    {
        this.device = device;
    }

    /**
     * The tower of the layout for the parse orientation
     */
    public final TowerModel getTowerModel()
    {
        // Example: dualLayout true with ORIENTATION_LANDSCAPE gives secondaryTower; portrait, or
        // dualLayout false in any orientation, gives primaryTower, which is null until assigned.
        return dualLayout && orientation == Configuration.ORIENTATION_LANDSCAPE ? secondaryTower : primaryTower;
    }

    /**
     * The slides of the layout for the parse orientation
     */
    public final ItemList getSlides()
    {
        return dualLayout && orientation == Configuration.ORIENTATION_LANDSCAPE ? secondaryItems : primaryItems;
    }
}
