/*
 * Gives the app's style resource ids as constants in this package, for use wherever a style or
 * theme id is expected.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * Style resource ids of the app, as R gives them.
 */
public final class StyleIds
{
    public static final int BookmarksAnimationStyle = R.style.BookmarksAnimationStyle;
    public static final int LicensesPopup = R.style.LicensesPopup;
}
