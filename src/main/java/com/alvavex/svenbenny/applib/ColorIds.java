/*
 * Gives the app's color resource ids as constants in this package; each is an id to resolve
 * through Resources, not a color value.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * Color resource ids of the app, as R gives them.
 */
public final class ColorIds
{
    public static final int custom_actionbar_background_color = R.color.custom_actionbar_background_color;
    public static final int solid_grey_40 = R.color.solid_grey_40;
}
