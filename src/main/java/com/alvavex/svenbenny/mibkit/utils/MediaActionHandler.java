package com.alvavex.svenbenny.mibkit.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.ResourceIds;
import com.alvavex.svenbenny.mibkit.activities.MediaActivity;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.MediaMode;
import com.alvavex.svenbenny.mibkit.model.VideoElement;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialization and playing of media files (video and audio), also for media actions triggered by events.
 */
public final class MediaActionHandler
{

    /**
     * Initialize and/or play a video or audio file from the current content of the ActionHandler.
     *
     * @param context
     *            application context
     * @param v
     *            The view we're working against
     * @param player
     *            The audio player used for audio and sound effects
     * @param b
     *            The source block we derive from
     * @param me
     *            The media element
     * @param action
     *            The additional action ("play", "pause", "stop") (or null for toggle play / pause)
     * @param articleId
     *            The article id for analytics
     * @param issueId
     *            The issue id for analytics
     */
    public static void playVideo(final Context context, final View v, final AudioPlayer player, final Block b, final VideoElement me,
            final String action, final String articleId, final String issueId)
    {
        // Available refined video modes
        MediaMode mediaMode = me.mediaType;
        // The media mode picks the playback path. Modes not listed below only reach the analytics
        // step.
        if (mediaMode == MediaMode.FULLSCREEN)
        {
            Intent fsIntent;
            String scheme = me.getSourceUri().getScheme();
            // http and https sources go to the viewer unchanged. Any other scheme is rewritten to
            // a MIBContentProvider content URI before it is handed to another activity.
            if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
            {
                fsIntent = new Intent(Intent.ACTION_VIEW);
                fsIntent.setDataAndType(me.getSourceUri(), "video/*");
            }
            else
            {
                // local file: serve it through the content provider
                fsIntent = new Intent(Intent.ACTION_VIEW);
                fsIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                fsIntent.setDataAndType(MIBContentProvider.getContentUri(context, me.getSourceUri()), "video/*");
            }

            // The resource flag picks an external player. If no activity handles the intent,
            // MediaActivity plays the video instead.
            if (context.getResources().getBoolean(ResourceIds.use_external_fullscreen_video))
            {
                try
                {
                    context.startActivity(fsIntent);
                }
                catch (ActivityNotFoundException ex)
                {
                    // Try own video player as a fall back
                    Intent intent = new Intent(context, MediaActivity.class);
                    intent.putExtras(MediaActivity.createArguments(me));
                    context.startActivity(intent);
                }
            }
            else
            {
                // Use our own video player
                Intent intent = new Intent(context, MediaActivity.class);
                intent.putExtras(MediaActivity.createArguments(me));
                context.startActivity(intent);
            }
        }
        else if (mediaMode == MediaMode.POPUP)
        {
            Intent intent = new Intent(context, MediaActivity.class);
            intent.putExtras(MediaActivity.createArguments(me));
            // With SINGLE_TOP, a MediaActivity already on top of the stack is reused instead of a
            // second instance being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
        else if (mediaMode == MediaMode.INLINE)
        {
            // The view is found by positiveHash(me.source), so the id given at creation must come
            // from the same source string. If no view matches, nothing happens.
            AlvaVexVideoView videoView = (AlvaVexVideoView) v.findViewById(ViewUtils.positiveHash(me.source));

            if (videoView != null)
            {
                // video is already created
                if (action != null)
                {
                    if (action.equals("play") )
                    {
                        // An explicit play makes the view non-clickable. A null-action toggle
                        // makes it clickable again.
                        videoView.setClickable(false);
                        videoView.setEnabled(false);
                        if (!videoView.isPlaying())
                        {
                            videoView.setVisibility(View.VISIBLE);
                            videoView.start();
                        }
                    }
                    else if (action.equals("pause"))
                    {
                        if (videoView.isPlaying())
                        {
                            videoView.pause();
                        }
                    }
                    else if (action.equals("stop"))
                    {
                        // Stop only acts on a playing video, so a paused one stays visible.
                        if (videoView.isPlaying())
                        {
                            videoView.setVisibility(View.GONE);                            
                            videoView.stop();
                        }
                    }
                }
                else
                {

                    // A null action toggles. With hideOnPause, "pause" hides and stops the video
                    // instead of pausing it.
                    if (!videoView.isPlaying())
                    {
                        videoView.setClickable(true);
                        videoView.setEnabled(true);                        
                        videoView.setVisibility(View.VISIBLE);                        
                        videoView.start();
                    }
                    else
                    {
                        if (me.hideOnPause)
                        {
                            videoView.setVisibility(View.GONE);                            
                            videoView.stop();
                        }
                        else
                        {
                            videoView.pause();
                        }
                    }
                }
            }
        }
        else if (mediaMode == MediaMode.AUDIO)
        {
            // Autoplay audio goes out as a playlist event with the caller's action. A null action
            // there means toggle.
            if (me.autoplay)
            {
                // Send playlist event
                AudioPlaylistEvent pe = new AudioPlaylistEvent();
                pe.mUri = me.getSourceUri();
                pe.mAction = action;
                pe.mLoop = me.looping;
                EventBus.getDefault().post(pe);
            }
            else
            {
                // Play with MediaPlayer
                if (!player.prepared || !me.getSourceUri().equals(player.getCurrentUri()))
                {
                    if (!player.initialize(me.getSourceUri(), me.looping, false, me.hideOnPause))
                    {
                        Logger.logInfo("VerticalActionHandler", "Unable to initialize audio player");
                    }
                }
                if (action != null)
                {
                    if (action.equalsIgnoreCase("play"))
                    {
                        // The pause event carries no URI, which a playlist player treats as the
                        // current item. So the playlist is asked to pause before this audio
                        // starts.
                        Logger.logInfo("VerticalActionHandler", "Sending pause playlist event");

                        // Pause playlist
                        AudioPlaylistEvent pe = new AudioPlaylistEvent();
                        pe.mAction = "pause";
                        EventBus.getDefault().post(pe);
                        player.play();
                    }
                    else if (action.equalsIgnoreCase("pause"))
                    {
                        player.pause();
                    }
                    else if (action.equalsIgnoreCase("stop"))
                    {
                        player.stop();
                    }
                }
                else
                {
                    if (player.isPlaying())
                    {
                        player.pause();
                    }
                    else
                    {
                        player.play();
                    }
                }
            }
        }
        else if (mediaMode == MediaMode.SOUNDEFFECT)
        {
            // Play sound effect
            player.playSoundEffect(me.getSourceUri(), false, true, false, 0);
        }

        // Analytics parameters are filled in only for video modes, not for audio or sound effects.
        if (mediaMode != MediaMode.SOUNDEFFECT && mediaMode != MediaMode.AUDIO)
        {
            AnalyticsEvent ev = new AnalyticsEvent();
            ev.mEventDescription = "Video Played";
            ev.mParameters.put("issue", issueId);
            ev.mParameters.put("article", articleId);
            ev.mParameters.put("video id", me.source);
            EventBus.getDefault().post(ev);
        }

    }

    /**
     * Hide all matching blocks with a given contentId
     *
     * @param v The view we are using
     * @param c The issue content whose blocks are searched.
     * @param contentId The contentId to use in the filter.
     */
    public static void closePopupGroup(final View v, final IssueContent c, final String contentId)
    {
        // GO THROUGH ALL BLOCKS AND IN CASE OF A MATCHING CONTENTID CHANGE VISIBILITY
        // NOTE: OPTIMIZE THIS!
        // IMPLEMENT A METHOD THAT MAPS A CONTENTID TO ALL CURRENTLY CREATED VIEWS AND USE IT TO FIND THE VIEW FOR HIDING.
        List<View> hv = new ArrayList<View>();

        // Blocks are matched by contentId, and views are found by positiveHash of the block text.
        // Views missing from the hierarchy come back null and are skipped.
        ArrayList<Block> blocks = new ArrayList<Block>(c.blocksById.values());
        for (Block b : blocks)
        {
            if (b.popup != null && b.popup.radioGroup != null && b.popup.radioGroup.equals(contentId))
            {
                hv.add(v.findViewById(ViewUtils.positiveHash(b.text)));
            }
        }

        for (View h : hv)
        {
            if (h != null)
            {
                h.setVisibility(View.GONE);
            }
        }
    }
}
