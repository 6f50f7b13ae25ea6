/*
 * Keeps an ordered playlist of audio URIs on top of the inherited single-track player and drives
 * it from AudioPlaylistEvent objects. handleEvent turns each event into an action: "add" reads the
 * file's metadata and appends it through addItem, while "play" either resumes the current track or
 * starts another through playIndex, and "pause", "stop" and "remove" act on the current track.
 * playIndex records the position in currentIndex before handing the item to the inherited
 * initialize, and playNext advances that position by one. Every change is pushed to registered
 * DataSetObservers through notifyPlaylistChanged, and getMetaData lets them read each entry's
 * metadata by position.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Audio player which is capable of playing a playlist.
 */
public final class PlaylistPlayer extends AudioPlayer
{
    /**
     * Looks up the item, with its looping flag and metadata, for a URI in the playlist; adding the
     * same URI twice keeps only the later item here.
     */
    public Map<Uri, PlaylistItem> itemsByUri = new HashMap<Uri, PlaylistItem>();
    /**
     * Play order; positions in this list are the indexes used by playIndex, getMetaData and
     * currentIndex, and a repeated URI appears once per add.
     */
    public List<Uri> playlist = new ArrayList<Uri>();
    /**
     * Position of the selected track in playlist, or -1 when none is selected or the last
     * playIndex failed to initialize.
     */
    public int currentIndex = -1;
    /**
     * Hash of the path of the issue whose playlist this is
     */
    public int pathHash = 0;
    /**
     * Needed by MediaMetadataRetriever.setDataSource in addItem.
     */
    private Context context;
    /**
     * Holds the observers told about every playlist change.
     */
    private final DataSetObservable observers = new DataSetObservable();

    /**
     * The stream type is passed unchanged to the inherited player.
     */
    public PlaylistPlayer(Context context, int streamType)
    {
        super(context, streamType);
        this.context = context;
    }

    /**
     * Add an item to the playlist, parsing its meta-data.
     */
    public final void addItem(PlaylistItem item)
    {
        // If setting the data source fails, the exception is only logged and extraction still
        // runs, so the item is still appended.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(context, item.uri);
        }
        catch (IllegalArgumentException e)
        {
            Logger.logException("PlaylistPlayer", "Unable to set data source for MediaMetaDataRetriever", e);
        }
        catch (SecurityException ex)
        {
            Logger.logException("PlaylistPlayer", "Unable to set data source for MediaMetaDataRetriever", ex);
        }

        // The metadata object replaces any the item already carried.
        item.metaData = new MediaMetaData();
        MediaMetaData m = item.metaData;

        m.trackNumber = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
        m.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        m.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        m.author = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
        m.composer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
        m.date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        m.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        m.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        m.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        m.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        m.numTracks = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
        m.writer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER);
        m.mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        m.albumArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        m.discNumber = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
        m.compilation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION);
        m.hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        m.hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
        m.videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        m.videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        m.bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        m.location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);

        // Video rotation is only available from API 17 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            m.videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        }
        try
        {
            retriever.release();
        }
        catch (IOException e)
        {
            // the metadata is already read
        }

        // The item is appended at the end, so its index is the old playlist size.
        playlist.add(item.uri);
        itemsByUri.put(item.uri, item);
        notifyPlaylistChanged();

    }

    /**
     * Play the Playlist item at a specific index.
     *
     * @param index
     *            0-based index of the item to play (add calls add to the end of the playlist, so those calls map
     *            to the internal index.)
     */
    public final void playIndex(int index)
    {
        Logger.logInfo("PlaylistPlayer", "play " + index);
        // Out-of-range indexes, including -1 from indexOf on an unknown URI, are logged and
        // ignored without notifying observers.
        if (index < 0 || index >= playlist.size())
        {
            Logger.logError("PlaylistPlayer", "item not within 0...Playlist.size-1 range");
            return;
        }

        PlaylistItem item = itemsByUri.get(playlist.get(index));

        if (item == null)
        {
            Logger.logError("PlaylistPlayer", "unable to find PlaylistItem for " + playlist.get(index).toString());
            return;
        }

        // Set before initialize and reset to -1 if it fails, so observers never see a track marked
        // current that could not be loaded.
        currentIndex = index;

        if (!(initialize(item.uri, item.looping, true)))
        {
            currentIndex = -1;
        }
        // Observers are notified whether or not initialization succeeded.
        notifyPlaylistChanged();

    }

    /**
     * Play the next song of the playlist. If the next song is invalid, the action is ignored.
     */
    @Override
    protected final void playNext()
    {
        // From -1 (nothing selected) this gives 0, so the first track starts; from the last index
        // it goes past the end and nothing happens.
        int next = currentIndex + 1;

        if (next > playlist.size() - 1)
        {
            return;
        }
        else
        {
            playIndex(next);
        }
    }

    /**
     * Get the size of the playlist.
     *
     * @return Size of the playlist
     */
    public final int getPlaylistSize()
    {
        return playlist.size();
    }

    /**
     * Event receiver for incoming playlist events.
     */
    public final void handleEvent(final AudioPlaylistEvent event)
    {
        Logger.logInfo("PlaylistPlayer", "got playlist event, uri: " + event.mUri + " action: " + event.mAction + " looping: "
                + event.mLoop);

        // A null URI counts as the current track, so URI-less pause, stop and remove act on
        // whatever is loaded.
        boolean isCurrent = (currentUri != null && currentUri.equals(event.mUri)) || event.mUri == null;

        // A missing action becomes a toggle: with a null URI and nothing loaded the event is
        // dropped without notification, with a null or current URI playing becomes "pause" and
        // stopped becomes "play", and any other URI becomes "play".
        if (event.mAction == null)
        {
            if (event.mUri == null)
            {
                if (currentUri == null)
                {
                    return;
                }
                else
                {
                    if (isPlaying())
                    {
                        event.mAction = "pause";
                    }
                    else
                    {
                        event.mAction = "play";
                    }
                }
            }
            else if (event.mUri.equals(currentUri))
            {
                if (isPlaying())
                {
                    event.mAction = "pause";
                }
                else
                {
                    event.mAction = "play";
                }
            }
            else
            {
                event.mAction = "play";
            }
        }

        if (event.mAction.equalsIgnoreCase("add"))
        {
            PlaylistItem item = new PlaylistItem();
            item.looping = event.mLoop;
            item.uri = event.mUri;
            addItem(item);
            Logger.logInfo("PlaylistPlayer", "Added, playlist size is now: " + playlist.size());
        }
        else if (event.mAction.equalsIgnoreCase("remove"))
        {
            // Stopping first keeps the player from holding a track that has just left the list.
            if (isCurrent)
            {
                stop();
            }
            // mUri is a Uri, so this is List.remove(Object), which drops the first matching entry
            // and not an index. The current index moves back when that entry was at or before it.
            int removed = playlist.indexOf(event.mUri);
            itemsByUri.remove(event.mUri);
            playlist.remove(event.mUri);
            if (removed >= 0 && removed <= currentIndex)
            {
                currentIndex--;
            }
        }
        else if (event.mAction.equalsIgnoreCase("play"))
        {
            // For the current track playback resumes in place; otherwise the track is looked up by
            // position, and a URI not in the list gives -1, which playIndex rejects.
            if (isCurrent)
            {
                play();
            }
            else
            {
                playIndex(playlist.indexOf(event.mUri));
            }
        }
        else if (event.mAction.equalsIgnoreCase("pause"))
        {
            if (isCurrent)
            {
                pause();
            }
        }
        else if (event.mAction.equalsIgnoreCase("stop"))
        {
            if (isCurrent)
            {
                stop();
            }
        }
        // Reached for every action, including unrecognised ones, which change nothing else.
        notifyPlaylistChanged();

    }

    /**
     * Tells the observers (the playlist screen) that the items, the current item or the playing
     * state have changed.
     */
    public final void notifyPlaylistChanged()
    {
        observers.notifyChanged();
    }

    /**
     * Observers are called from notifyPlaylistChanged after adds, plays and event handling.
     */
    public final void registerObserver(DataSetObserver observer)
    {
        observers.registerObserver(observer);
    }

    public final void unregisterObserver(DataSetObserver observer)
    {
        observers.unregisterObserver(observer);
    }

    /**
     * Get the meta-data of a specific playlist item.
     */
    public final MediaMetaData getMetaData(int index)
    {
        // Returns null for an index outside the list or an entry with no item in itemsByUri.
        if (index < 0 || index > playlist.size() - 1)
        {
            return null;
        }
        else
        {
            PlaylistItem item = itemsByUri.get(playlist.get(index));
            if (item == null)
            {
                return null;
            }
            else
            {
                return item.metaData;
            }
        }
    }

}
