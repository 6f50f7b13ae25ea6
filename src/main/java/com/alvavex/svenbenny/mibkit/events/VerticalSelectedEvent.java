/*
 * Carrier set after construction; because every other vertical counts as deselected, one event is
 * enough to update every page of the issue.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * The pager has settled on the vertical at mPosition of the issue mIssueGUID. Every other vertical
 * counts as deselected.
 */
public class VerticalSelectedEvent {
    public int mPosition;
    public String mIssueGUID;

    /**
     * -1 and null mean no position or issue has been set yet.
     */
    public VerticalSelectedEvent() {
        mPosition = -1;
        mIssueGUID = null;
    }
}
