/*
 * Bookmark change message; the constructor's mType 0 and position -1 mean nothing is set yet,
 * since the valid types are 1 and 2.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * A bookmark was added (mType 1) or is to be removed (mType 2).
 */
public class FavoriteEvent {
    public int mType;
    public String mIssueID;
    public String mVerticalID;
    public int mVerticalPosition;

    public FavoriteEvent() {
        mType = 0;
        mIssueID = null;
        mVerticalID = null;
        mVerticalPosition = -1;
    }
}
