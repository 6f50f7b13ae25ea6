/*
 * Values held in linkType by ClickableArea and WebClickable; their default of 0 matches neither
 * constant.
 */
package com.alvavex.svenbenny.mibkit.model;

public final class LinkType
{
    /**
     * Indicates the internal webview component
     */
    public static final int internal = 1;

    /**
     * Indicates an external Activity browser
     */
    public static final int external = 2;
}
