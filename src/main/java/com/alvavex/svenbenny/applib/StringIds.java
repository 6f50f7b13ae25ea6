/*
 * Gives the app's string resource ids as constants in this package, to pass to setText, setTitle
 * or getString rather than to use as text.
 */
package com.alvavex.svenbenny.applib;

import woodland.exploremore.R;

/**
 * String resource ids of the app, as R gives them.
 */
public final class StringIds
{
    /**
     * Each constant is the same int as the R field it copies, so it can be mixed freely with
     * R.string ids elsewhere.
     */
    public static final int alerts_title = R.string.alerts_title;
    public static final int compressProgressBarTitle = R.string.compressProgressBarTitle;
    public static final int compress_error_notification_message = R.string.compress_error_notification_message;
    public static final int compress_notification_message = R.string.compress_notification_message;
    public static final int decompressProgressBarTitle = R.string.decompressProgressBarTitle;
    public static final int decompress_error_notification_message = R.string.decompress_error_notification_message;
    public static final int dialog_button_NO = R.string.dialog_button_NO;
    public static final int dialog_button_YES = R.string.dialog_button_YES;
    public static final int failLoadDemoIssue = R.string.failLoadDemoIssue;
    public static final int favorites_already_added = R.string.favorites_already_added;
    public static final int feedback_title = R.string.feedback_title;
    /**
     * PlaylistDialog passes this id to Dialog.setTitle, whose int overload resolves the id to text
     * there.
     */
    public static final int playlistActionBarTitle = R.string.playlistActionBarTitle;
    public static final int read_now_message = R.string.read_now_message;
    public static final int read_now_title = R.string.read_now_title;
    public static final int shareactionprovider_share_with_application = R.string.shareactionprovider_share_with_application;
}
