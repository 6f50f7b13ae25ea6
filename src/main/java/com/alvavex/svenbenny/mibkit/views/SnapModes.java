/*
 * Holds one lookup table that turns a snap alignment into a snap mode number.
 */
package com.alvavex.svenbenny.mibkit.views;

/**
 * Switch map of the snap alignments (SnapAlignment, from 1) for ScrollIdleChecker: 1 centres the block
 * on the screen's short side, 2 puts it at the top (centred on the screen outside portrait), 0
 * snaps its top to the top of the screen.
 */
final class SnapModes {
    /**
     * It has five entries, so any index outside 0..4 throws ArrayIndexOutOfBoundsException.
     */
    static final int[] byAlignment = {
            0, // left
            0, // right
            2, // top
            0, // bottom
            1, // center
    };
}
