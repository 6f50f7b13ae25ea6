package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;

import java.util.HashMap;

import org.xml.sax.Attributes;

final class VerticalParser$15 implements ElementListener {
	final HashMap hyperlinks;
	final IssueContent target;
	
	VerticalParser$15(HashMap hashMap, IssueContent issueContent) {
		this.hyperlinks = hashMap;
		this.target = issueContent;
	}
	
	@Override
	public final void end() {
		VerticalParser.currentBlock.elements.add(VerticalParser.currentMedia);
		// Keys the block by the media description, so a later media with the same description
		// replaces the earlier mapping.
		this.hyperlinks.put(VerticalParser.currentMedia.description, VerticalParser.currentBlock);
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentMedia = VerticalParser.createMedia(this.target, attributes);
	}
}
