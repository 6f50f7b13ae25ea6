/*
 * Lists the interaction states that ZoomImageView tracks in its state field.
 */
package com.alvavex.svenbenny.mibkit.views;

/**
 * What a ZoomImageView is doing: nothing, following a drag or a pinch, flinging, or running a
 * double-tap zoom.
 */
public enum ZoomState {
    NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
}
