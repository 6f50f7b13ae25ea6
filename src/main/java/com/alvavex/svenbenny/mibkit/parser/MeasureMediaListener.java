/*
 * Collects playlist items from media sources during the measuring pass. The items go into the
 * shared ParseState and no media elements are built.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.net.Uri;
import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class MeasureMediaListener  implements StartElementListener {
	final ParseState state;
	/**
	 * The folder prefix placed before ASSETS_PATH when a source is resolved locally.
	 */
	final String baseName;
	
	MeasureMediaListener(ParseState parseState, String string) {
		this.state = parseState;
		this.baseName = string;
	}
	
	@Override
	public final void start(Attributes attributes) {
		// Sources without add-to-playlist are skipped, and the list is created only when the first
		// item is added.
		if (VerticalParser.parseBoolean(attributes.getValue("add-to-playlist"))) {
			if (this.state.playlistItems == null) {
				state.playlistItems = new ArrayList();
			}

			Uri uri = Uri.parse(attributes.getValue("src"));
			String scheme = uri.getScheme();
			// Remote sources are used as they are, anything else is resolved to a local file
			Uri playlistUri;
			// http and https, in any case, count as remote; any other scheme is resolved as a local
			// path.
			if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
				playlistUri = uri;
			} else {
				playlistUri = Uri.parse("file://" + baseName + VerticalParser.ASSETS_PATH + uri.toString());
			}
			PlaylistItem playlistItem = new PlaylistItem();
			playlistItem.uri = playlistUri;
			playlistItem.looping = VerticalParser.parseBoolean(attributes.getValue("repeat-media-at-end"));
			state.playlistItems.add(playlistItem);
		}
	}
}
