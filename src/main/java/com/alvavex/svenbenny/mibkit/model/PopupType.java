/*
 * Popup placement codes, starting at 1, stored in PopupSettings.type.
 */
package com.alvavex.svenbenny.mibkit.model;

public final class PopupType
{
    /**
     * A popup shown inside the page
     */
    public static final int STANDARD = 1;

    /**
     * A popup shown in a dialog
     */
    public static final int MODAL = 2;
}
