package com.alvavex.svenbenny.whitelabelapplication.adapters;

/**
 * A page that supplies its own title.
 */

public interface Tab {

    /**
     * Shown as the page title by IssueTabsAdapter.
     */
    public String getTitle();
}
