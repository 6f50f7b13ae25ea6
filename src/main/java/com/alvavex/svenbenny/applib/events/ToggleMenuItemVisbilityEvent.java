/*
 * Any int is accepted; nothing here checks that it is a View visibility constant.
 */
package com.alvavex.svenbenny.applib.events;

/**
 * Shows (View.VISIBLE) or hides the reader's action bar items while another screen is on top of
 * the issue.
 */
public class ToggleMenuItemVisbilityEvent {

    public int visibility;

    public ToggleMenuItemVisbilityEvent(int visibility) {
        this.visibility = visibility;
    }
}
