/*
 * Builds a media element when its element opens. When the element closes, it appends the media to
 * the current block and records that block under the media id in the shared hyperlink map.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;

import java.util.HashMap;

import org.xml.sax.Attributes;

final class MediaListener implements ElementListener {
	final HashMap hyperlinks;
	final IssueContent target;
	
	MediaListener(HashMap hashMap, IssueContent issueContent) {
		this.hyperlinks = hashMap;
		this.target = issueContent;
	}
	
	@Override
	public final void end() {
		// Relies on start having set currentMedia and on TowerBlockListener having set
		// currentBlock, both static fields of VerticalParser.
		VerticalParser.currentBlock.elements.add(VerticalParser.currentMedia);
		// Keys the block by the media id, so a later media with the same id replaces the earlier
		// mapping.
		this.hyperlinks.put(VerticalParser.currentMedia.mediaId, VerticalParser.currentBlock);
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentMedia = VerticalParser.parseMedia(this.target, attributes);
	}
}
