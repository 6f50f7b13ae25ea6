/*
 * Describes a media item inside a block and builds its view. Only INLINE media get a view; any
 * other mode, or a null one, makes createView return null. createView makes the AlvaVexVideoView
 * once, with its source, looping and completion listener, and hands back that same view on later
 * calls. Each call attaches a new TouchToggleListener. CompletionListener and TouchToggleListener
 * read this element's fields when they fire.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.view.View;

import com.alvavex.svenbenny.mibkit.utils.ViewUtils;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

public class VideoElement extends BlockElement
{
    public String      source = null;

    public MediaMode  mediaType = null;
    /**
     * auto-start: 0 never, otherwise when the block shows (AUDIO_TYPE and SOUNDEFFECT_TYPE once)
     */
    public int         zIndex = 0;

    public boolean     hideMediaAtEnd = false;

    public boolean     looping = false;
    public boolean     autoplay = false;
    public boolean     muted;

    public int         rotation;
    public int         x;
    public int         y;
    public int         duration;

    public int         width;
    public int         height;

    /**
     * Id that media:// links name this element by
     */
    public String      mediaId = null;

    /**
     * A toggle that would pause stops the media instead, so it starts over
     */
    public boolean     hideOnPause = false;

    /**
     * Package-private so the two listeners can reach it. It stays null until the first createView
     * with INLINE media.
     */
    AlvaVexVideoView videoView = null;

    /**
     * Numeric type codes; AUTO_START_ALTERNATE shares the value 3 with AUDIO_TYPE.
     */
    public static int INLINE_TYPE = 0;
    public static int POPUP_TYPE = 1;
    public static int AUDIO_TYPE = 3;
    public static int SOUNDEFFECT_TYPE = 4;
    /**
     * auto-start 2: starts once per vertical, like AUDIO_TYPE
     */
    public static int AUTO_START_ALTERNATE = 3;

    /**
     * Names and digits are both accepted, so "audio" and "3" both give AUDIO. Anything else, such
     * as "5" or null, gives null.
     */
    public static MediaMode parseMediaType(String type)
    {
        if (type != null)
        {
            if (type.equalsIgnoreCase("inline"))
                return MediaMode.INLINE;
            else if (type.equalsIgnoreCase("popup"))
                return MediaMode.POPUP;
            else if (type.equalsIgnoreCase("fullscreen"))
                return MediaMode.FULLSCREEN;
            else if (type.equalsIgnoreCase("audio"))
                return MediaMode.AUDIO;
            else if (type.equalsIgnoreCase("soundeffect"))
                return MediaMode.SOUNDEFFECT;
            /* numeric media types */
            else if (type.equalsIgnoreCase("0"))
                return MediaMode.INLINE;
            else if (type.equalsIgnoreCase("1"))
                return MediaMode.POPUP;
            else if (type.equalsIgnoreCase("2"))
                return MediaMode.FULLSCREEN;
            else if (type.equalsIgnoreCase("3"))
                return MediaMode.AUDIO;
            else if (type.equalsIgnoreCase("4"))
                return MediaMode.SOUNDEFFECT;
        }

        return null;
    }

    @Override
    public final View createView(Context context)
    {
        View videoViewObject = null;
        if (mediaType == MediaMode.INLINE)
        {
            // The view is built only once, so uri and looping are read on the first call only.
            // Later changes to them do not reach an existing view.
            if (videoView == null)
            {
                videoView = new AlvaVexVideoView(context);
                videoView.setSource(this.uri);
                videoView.setLooping( looping );
                videoView.setOnCompletionListener(new CompletionListener(this));
            }

            videoView.setOnTouchListener( new TouchToggleListener(this) );
            videoView.setEnabled( false );
            videoView.setClickable( false );

            videoViewObject = videoView;
        }

        // The id comes from ViewUtils.positiveHash(source), so equal source strings give equal
        // ids. A view that already has an id keeps it.
        if (videoViewObject != null && videoViewObject.getId() == View.NO_ID)
            videoViewObject.setId(ViewUtils.positiveHash(source));

        return videoViewObject;
    }
}
