/*
 * Holder whose slide list starts empty; parsing appends in document order.
 */
package com.alvavex.svenbenny.mibkit.model;

import java.util.ArrayList;

/**
 * The slides of a deck
 */
public class ItemList
{
    public ArrayList<Slide> slides = new ArrayList<>();
}
