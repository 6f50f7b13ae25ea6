/*
 * Gives the app's drawable resource ids as constants in this package; each is an id for
 * setImageResource or Resources.getDrawable, not a drawable object.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * Drawable resource ids of the app, as R gives them.
 */
public final class DrawableIds
{
    public static final int favorites_in_cloud = R.drawable.favorites_in_cloud;
    public static final int menu_reader_button_drawable = R.drawable.menu_reader_button_drawable;
    public static final int web_reload_button = R.drawable.web_reload_button;
    public static final int web_stop_button = R.drawable.web_stop_button;
}
