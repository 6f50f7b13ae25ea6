/*
 * Holds the activity and the decompression event it was built for, so a tap on the dialog can open
 * the folder that this event carries.
 */
package com.alvavex.svenbenny.applib;

import android.content.DialogInterface;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

/**
 * Buttons of the "read now" dialog shown when an issue has been decompressed: YES opens the issue,
 * NO leaves it for later.
 */
final class ReadNowListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;
    final DecompressEvent event;

    ReadNowListener(ReaderActivity activity, DecompressEvent event) {
        super();
        this.activity = activity;
        this.event = event;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other which value, such as BUTTON_NEGATIVE, does nothing, so declining leaves the
        // issue unopened.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.activity.openIssue(this.event.mDecompressPath, -1);
        }
    }
}
