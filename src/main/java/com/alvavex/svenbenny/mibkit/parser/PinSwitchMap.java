package com.alvavex.svenbenny.mibkit.parser;

import com.alvavex.svenbenny.mibkit.model.Alignment;

/**
 * Case of computePinOffsets for each Alignment value, indexed by value - 1: 1 to 4 pick the
 * horizontal offset, 5 to 7 the vertical one, 0 none.
 */
final class PinSwitchMap {
    /**
     * Entries not set below stay 0. The array has 10 slots, so every Alignment value used must lie
     * between 1 and 10.
     */
    static final int[] cases = new int[10];

    static {
        cases[Alignment.LEFT - 1] = 1;
        cases[Alignment.LEFT_NO_BORDER - 1] = 2;
        cases[Alignment.RIGHT - 1] = 3;
        // RIGHT and RIGHT_NO_BORDER share case 3, just as the two BOTTOM values share case 7, so
        // each pair gets the same offset.
        cases[Alignment.RIGHT_NO_BORDER - 1] = 3;
        cases[Alignment.HORIZONTAL_NONE - 1] = 4;
        cases[Alignment.TOP - 1] = 5;
        cases[Alignment.TOP_NO_BORDER - 1] = 6;
        cases[Alignment.BOTTOM - 1] = 7;
        cases[Alignment.BOTTOM_NO_BORDER - 1] = 7;
    }
}
