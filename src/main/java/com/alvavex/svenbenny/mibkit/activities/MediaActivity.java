/*
 * Plays one video, given by the Intent's uri, in a VideoView with an inflated media controller.
 * The prepared listener sets looping, the seek bar range and the total time, seeks to
 * startPosition and starts playback. From then on, a Handler runnable refreshes the seek bar,
 * elapsed time and play/pause icon every 500 ms; it is posted in onResume and removed in onPause,
 * and each button also refreshes at once. startPosition carries the position across pause and
 * recreation: onPause stores it, onSaveInstanceState saves it and onCreate reads it back.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvavex.svenbenny.mibkit.LayoutIds;
import com.alvavex.svenbenny.mibkit.StyleIds;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.model.VideoElement;

/**
 * Plays a popup or fullscreen video of an issue with the media controller: play and pause, rewind
 * and fast forward, back to the start, and a seek bar.
 */
public class MediaActivity extends Activity
{
    /**
     * Rewind and fast forward step: 10 s in ms.
     */
    private static final int SKIP_MS = 10000;

    private VideoView videoView;
    private ImageButton playPause;
    private SeekBar seekBar;
    private TextView elapsedTime;
    private TextView totalTime;
    private final Handler handler = new Handler();
    /**
     * Position in ms to resume from: 0 on a fresh start, otherwise set in onPause or read from the
     * saved state.
     */
    private int startPosition = 0;

    private final Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            showProgress();
            // Reposts itself every 500 ms until onPause removes it.
            handler.postDelayed(this, 500);
        }
    };

    public static Bundle createArguments(VideoElement me)
    {
        Bundle args = new Bundle();
        // The keys must match those onCreate reads from the Intent, so the caller puts this Bundle
        // into the Intent's extras.
        args.putParcelable("uri", me.getSourceUri());
        args.putBoolean("looping", me.looping);
        args.putBoolean("hideMediaAtEnd", me.hideMediaAtEnd);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the window is built with this theme.
        setTheme(StyleIds.MediaActivityFragment);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.media_activity_fragment);

        // uri is used below without a null check, so the Intent must carry it.
        final Uri uri = getIntent().getParcelableExtra("uri");
        final boolean looping = getIntent().getBooleanExtra("looping", false);
        final boolean hideAtEnd = getIntent().getBooleanExtra("hideMediaAtEnd", false);
        // Only a recreated activity has a saved position; a fresh one starts at 0.
        if (savedInstanceState != null)
        {
            startPosition = savedInstanceState.getInt("position", 0);
        }

        ViewGroup controllerFrame = (ViewGroup) findViewById(ViewIds.mediaControllerFrame);
        getLayoutInflater().inflate(LayoutIds.media_controller, controllerFrame, true);
        ((TextView) findViewById(ViewIds.mediaControllerTitle)).setText(uri.getLastPathSegment());
        playPause = (ImageButton) findViewById(ViewIds.mediaController_playPause_button);
        seekBar = (SeekBar) findViewById(ViewIds.mediaController_seekBar);
        elapsedTime = (TextView) findViewById(ViewIds.mediaController_elapsedTime);
        totalTime = (TextView) findViewById(ViewIds.mediaController_totalTime);

        videoView = (VideoView) findViewById(ViewIds.mediaVideoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mp.setLooping(looping);
                // The seek bar's range is the duration in ms, so its progress is a position, e.g.
                // a 95000 ms video gives max 95000.
                seekBar.setMax(videoView.getDuration());
                totalTime.setText(formatTime(videoView.getDuration()));
                // Resumes where it left off, or at 0 on first play.
                videoView.seekTo(startPosition);
                videoView.start();
                showProgress();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (hideAtEnd)
                {
                    finish();
                }
                // showProgress still runs after finish, which only asks for the activity to close.
                showProgress();
            }
        });
        // Loading starts only now, after onPrepared and onCompletion are set.
        videoView.setVideoURI(uri);

        playPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles on the current state; showProgress then swaps the icon to match.
                if (videoView.isPlaying())
                {
                    videoView.pause();
                }
                else
                {
                    videoView.start();
                }
                showProgress();
            }
        });
        findViewById(ViewIds.mediaController_rewind_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clamped at 0, e.g. at 4000 ms rewind seeks to 0, not -6000.
                videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - SKIP_MS));
                showProgress();
            }
        });
        findViewById(ViewIds.mediaController_fastForward_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clamped to the duration, e.g. at 90000 ms of 95000 ms it seeks to 95000.
                videoView.seekTo(Math.min(videoView.getDuration(), videoView.getCurrentPosition() + SKIP_MS));
                showProgress();
            }
        });
        findViewById(ViewIds.mediaController_previous_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Previous restarts the one video.
                videoView.seekTo(0);
                showProgress();
            }
        });
        // One video only: next ends it
        findViewById(ViewIds.mediaController_next_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
                // Only user drags seek: showProgress's setProgress also calls this listener, and
                // seeking on those calls would fight playback.
                if (fromUser)
                {
                    videoView.seekTo(progress);
                    elapsedTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar)
            {
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        handler.post(progressUpdater);
    }

    @Override
    protected void onPause()
    {
        handler.removeCallbacks(progressUpdater);
        // Stored so onSaveInstanceState can save it and onPrepared can seek to it if the video
        // prepares again.
        startPosition = videoView.getCurrentPosition();
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads back.
        outState.putInt("position", startPosition);
    }

    private void showProgress()
    {
        int position = videoView.getCurrentPosition();
        seekBar.setProgress(position);
        elapsedTime.setText(formatTime(position));
        playPause.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static String formatTime(int ms)
    {
        int seconds = ms / 1000;
        // Minutes are not capped at 59, e.g. 3725000 ms is 3725 s and gives "62:05".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
