/*
 * Gives the app's ids from R.id as constants in this package; view ids and menu item ids share
 * that one id space, so the same constants serve findViewById and menu item lookups.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * View resource ids of the app, as R gives them.
 */
public final class ViewIds
{
    /**
     * Each id is unique within R.id, but findViewById searches only the view tree it is called on,
     * so one id may appear in several layouts.
     */
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int back = R.id.back;
    public static final int bookmark_thumbnail = R.id.bookmark_thumbnail;
    public static final int bookmarksActionItem = R.id.bookmarksActionItem;
    public static final int bookmarksListView = R.id.bookmarksListView;
    public static final int contentFrame = R.id.contentFrame;
    public static final int externalBrowser = R.id.externalBrowser;
    public static final int favorites_plus_button = R.id.favorites_plus_button;
    public static final int forward = R.id.forward;
    public static final int issueViewFrame = R.id.issueViewFrame;
    public static final int menuItemGroup = R.id.menuItemGroup;
    public static final int pager = R.id.pager;
    public static final int playlistActionItem = R.id.playlistActionItem;
    /**
     * PlaylistDialog looks this id up in the inflated playlist_fragment layout and casts the
     * result to PlaylistView, so that layout must give a view of that class this id.
     */
    public static final int playlistView = R.id.playlistView;
    public static final int reload = R.id.reload;
    public static final int remove_bookmark_button = R.id.remove_bookmark_button;
    public static final int scrubber = R.id.scrubber;
    public static final int scrubber_drawer = R.id.scrubber_drawer;
    public static final int shareActionItem = R.id.shareActionItem;
    public static final int tocActionItem = R.id.tocActionItem;
    public static final int vertical_name = R.id.vertical_name;
}
