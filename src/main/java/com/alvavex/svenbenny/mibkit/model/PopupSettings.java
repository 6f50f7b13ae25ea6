/*
 * Mutable settings record; flags start false and references null, and type starts at 0, which is
 * neither PopupType value.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * Popup settings of a block
 */
public class PopupSettings
{
    /**
     * PopupType: STANDARD popups show inside the page, MODAL ones in a dialog
     */
    public int type = 0;

    public PopupTransition animation = null;

    public boolean center = false;
    public boolean closeBox = false;
    public boolean initiallyVisible = false;

    /**
     * Opening a popup of a radio group closes the others of the group
     */
    public String radioGroup = null;

    /**
     * Source of the popup's image
     */
    public String url = null;
}
