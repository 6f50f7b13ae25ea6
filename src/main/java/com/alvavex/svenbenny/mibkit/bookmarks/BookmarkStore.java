/*
 * Contract the pages use to save, drop and query bookmarks; every call names the page by the pair
 * of issue folder and vertical id, never by position alone.
 */
package com.alvavex.svenbenny.mibkit.bookmarks;

/**
 * Where the reader keeps its bookmarks. The app gives it to the pages (applib's BookmarksDatabase).
 * An issue is named by its folder, a page by its vertical id.
 */
public interface BookmarkStore
{
    /**
     * @param type 1 bookmarks the issue, 2 a vertical of it
     */
    void add(String issueId, String verticalId, String name, int verticalPosition, int type, boolean issueAvailable);

    void remove(String issueId, String verticalId);

    boolean isVerticalBookmarked(String issueId, String verticalId);
}
