/*
 * Gives the app's dimension resource id as a constant in this package, for lookup through
 * Resources.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * Dimension resource ids of the app, as R gives them.
 */
public final class DimenIds
{
    public static final int tablet_screen_size = R.dimen.tablet_screen_size;
}
