/*
 * Opening styles for a modal popup; DEFAULT is kept distinct from NONE.
 */
package com.alvavex.svenbenny.mibkit.model;

/**
 * How a modal popup opens.
 */
public enum PopupTransition
{
    DEFAULT, NONE, ZOOM, FLIP
}
