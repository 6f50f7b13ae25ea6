package com.alvavex.svenbenny.applib.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.LayoutIds;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.utils.MediaMetaData;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio playlist: a list of its items (a tap plays one) above the media controller
 * (previous, play/pause, next, and what is playing).
 */
public class PlaylistView extends LinearLayout {

    private PlaylistPlayer player;
    private final ListView list;
    private final ArrayAdapter<String> adapter;
    private final ImageButton playPause;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public PlaylistView(final Context context) {
        this(context, null);
    }

    public PlaylistView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (player != null) {
                    player.playIndex(position);
                }
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LayoutInflater.from(context).inflate(LayoutIds.media_controller, this, true);
        // The player has no seeking
        findViewById(ViewIds.mediaController_rewind_button).setVisibility(GONE);
        findViewById(ViewIds.mediaController_fastForward_button).setVisibility(GONE);
        findViewById(ViewIds.mediaControllerSeekbarFrame).setVisibility(GONE);

        playPause = (ImageButton) findViewById(ViewIds.mediaController_playPause_button);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else if (player.currentIndex < 0) {
                    player.playIndex(0);
                } else {
                    player.play();
                }
                refresh();
            }
        });
        findViewById(ViewIds.mediaController_previous_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (player != null) {
                    player.playIndex(player.currentIndex - 1);
                }
            }
        });
        findViewById(ViewIds.mediaController_next_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (player != null) {
                    player.playIndex(player.currentIndex + 1);
                }
            }
        });
    }

    public void setPlayer(final PlaylistPlayer player) {
        if (this.player != null) {
            this.player.unregisterObserver(observer);
        }
        this.player = player;
        if (player != null) {
            player.registerObserver(observer);
        }
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        setPlayer(null);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        final List<String> titles = new ArrayList<String>();
        int current = -1;
        MediaMetaData playing = null;
        if (player != null) {
            for (int i = 0; i < player.getPlaylistSize(); i++) {
                final MediaMetaData m = player.getMetaData(i);
                titles.add(m != null && m.title != null ? m.title : player.playlist.get(i).getLastPathSegment());
            }
            current = player.currentIndex;
            playing = player.getMetaData(current);
        }
        adapter.clear();
        adapter.addAll(titles);
        if (current >= 0) {
            list.setItemChecked(current, true);
        } else {
            list.clearChoices();
        }
        ((TextView) findViewById(ViewIds.mediaControllerTitle)).setText(current >= 0 ? titles.get(current) : null);
        ((TextView) findViewById(ViewIds.mediaControllerArtist)).setText(playing != null ? playing.artist : null);
        ((TextView) findViewById(ViewIds.mediaControllerAlbum)).setText(playing != null ? playing.album : null);
        playPause.setImageResource(player != null && player.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }
}
