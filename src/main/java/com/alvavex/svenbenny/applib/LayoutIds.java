/*
 * Gives the app's layout resource ids as constants in this package, for inflation through
 * LayoutInflater.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * Layout resource ids of the app, as R gives them.
 */
public final class LayoutIds
{
    public static final int actionbar_title_view = R.layout.actionbar_title_view;
    public static final int alert_fragment = R.layout.alert_fragment;
    public static final int favorites_dialog = R.layout.favorites_dialog;
    public static final int favorites_item = R.layout.favorites_item;
    public static final int feedback_fragment = R.layout.feedback_fragment;
    public static final int license_dialog_fragment = R.layout.license_dialog_fragment;
    /**
     * Inflated by PlaylistDialog, which then expects a PlaylistView with the id
     * ViewIds.playlistView inside it.
     */
    public static final int playlist_fragment = R.layout.playlist_fragment;
}
