package com.alvavex.svenbenny.applib.hacks;

import android.content.Intent;

/**
 * Told which share target the user chose, before it is started.
 */
public interface ReaderCallbacks {

    /**
     * @param shareIntent the share intent, aimed at the chosen activity
     * @return true if the choice has been handled and nothing should be started
     */
    boolean onShareTargetSelected(Intent shareIntent);
}
