/*
 * Carrier; a null mAction, the default, toggles the popup named by mPopup.
 */
package com.alvavex.svenbenny.mibkit.events;

/**
 * A popup:// link: the popup block's id and "open", "close" or null to toggle.
 */
public class PopupEvent {
    public String mPopup;
    public String mAction;
}
