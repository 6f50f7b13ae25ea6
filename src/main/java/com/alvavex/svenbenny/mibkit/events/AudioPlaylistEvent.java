package com.alvavex.svenbenny.mibkit.events;

import android.net.Uri;

/**
 * An action for the audio playlist player: "add", "remove", "play", "pause", "stop", or
 * null to toggle. A null mUri means the item playing now.
 */
public class AudioPlaylistEvent {
    public Uri mUri;
    public String mAction;
    public boolean mLoop;

    public AudioPlaylistEvent() {
        mUri = null;
        mAction = null;
        mLoop = false;
    }
}
