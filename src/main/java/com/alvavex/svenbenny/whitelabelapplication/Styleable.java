/*
 * Exposes the generated R.styleable.FavoriteStarColor array from this package. The private
 * constructor prevents instances.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import woodland.exploremore.R;

/**
 * The styleable attribute arrays the views of this package read.
 */
public final class Styleable {
    /**
     * Index 0 is the fill colour, 1 the outline colour.
     */
    public static final int[] FavoriteStarColor = R.styleable.FavoriteStarColor;

    private Styleable() {
    }
}
