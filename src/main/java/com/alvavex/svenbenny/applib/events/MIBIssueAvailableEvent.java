package com.alvavex.svenbenny.applib.events;

/**
 * An issue has been loaded and its pager is about to be built; the reader refreshes its menu.
 */
public class MIBIssueAvailableEvent {
}
