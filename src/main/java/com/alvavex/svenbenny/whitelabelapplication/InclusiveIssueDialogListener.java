/*
 * Acts on the answer to the inclusive-issue dialog by posting events rather than calling the
 * activity, whose field is never read. The AppConfig is captured at construction, and the
 * inclusive issue id is read from it only when YES is clicked.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.DialogInterface;

import de.greenrobot.event.EventBus;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.events.DownloadMIBEvent;

/**
 * Handles the inclusive-issue dialog. Only -1, DialogInterface.BUTTON_POSITIVE (the YES button),
 * acts. NO does nothing, and the offer will not reappear.
 */
final class InclusiveIssueDialogListener implements DialogInterface.OnClickListener {
    final WhiteLabelActivity activity;
    final AppConfig config;
    
    InclusiveIssueDialogListener(WhiteLabelActivity activity, AppConfig config) {
        super();
        this.activity = activity;
        this.config = config;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE: {
                DownloadMIBEvent ev = new DownloadMIBEvent();
                // The inclusive issue id is sent as a string. The download is posted before the
                // store/library screen is requested.
                ev.mMIBId = String.valueOf(this.config.getInclusiveIssueId());
                // Because the event is sticky, it stays on the bus, so subscribers that register
                // after it is posted still receive it.
                EventBus.getDefault().postSticky(ev);
                EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
                break;
            }
        }
    }
}
