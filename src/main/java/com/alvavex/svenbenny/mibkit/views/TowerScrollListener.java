/*
 * A callback interface for reporting the tower's vertical scroll offset.
 */
package com.alvavex.svenbenny.mibkit.views;

/**
 * Told each time the tower scrolls, with the new scroll position.
 */
public interface TowerScrollListener {
    /**
     * scrollY is the new vertical scroll offset in pixels.
     */
    void onTowerScroll(int scrollY);
}
