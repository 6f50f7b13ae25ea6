/*
 * A mutable holder shared by the measuring listeners. MeasureRootListener writes price and
 * MeasureMediaListener fills playlistItems.
 */
package com.alvavex.svenbenny.mibkit.parser;

import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.ArrayList;

/**
 * What measureHeight gathers from a vertical: its height, its playlist items (null when it has
 * none) and its price.
 */
public final class ParseState {
    public String price;
    public ArrayList<PlaylistItem> playlistItems;
    public float maxHeight;
}
