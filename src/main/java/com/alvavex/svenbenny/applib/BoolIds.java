/*
 * Re-exports the app's boolean resource ids as constants of a class in this package, so code here
 * can refer to them without importing the generated R class.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * Boolean resource ids of the app, as R gives them.
 */
public final class BoolIds
{
    /**
     * Each value is an id to pass to Resources.getBoolean, not the boolean itself.
     */
    public static final int bookmarks_fullscreen = R.bool.bookmarks_fullscreen;
    public static final int brand_appboy_enabled = R.bool.brand_appboy_enabled;
    public static final int brand_push_enabled = R.bool.brand_push_enabled;
    public static final int is_single_issue_app_amazon = R.bool.is_single_issue_app_amazon;
    public static final int is_single_issue_app_google = R.bool.is_single_issue_app_google;
    public static final int notify_decompress_complete = R.bool.notify_decompress_complete;
    public static final int playlist_fullscreen = R.bool.playlist_fullscreen;
}
