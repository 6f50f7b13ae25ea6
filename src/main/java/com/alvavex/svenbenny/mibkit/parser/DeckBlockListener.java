/*
 * SAX listener for deck blocks: start builds each block from its attributes into the shared
 * VerticalParser.currentBlock, which nested element listeners fill before end appends it.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;

import org.xml.sax.Attributes;

final class DeckBlockListener implements ElementListener {
	/**
	 * Passed on to parseBlock with each block's attributes.
	 */
	final IssueContent target;
	
	DeckBlockListener(IssueContent issueContent) {
			this.target = issueContent;
	}
	
	@Override
	public final void end() {
		// Each block built here is appended to the slide that is current when the block closes.
		VerticalParser.currentSlide.blocks.add(VerticalParser.currentBlock);
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentBlock = VerticalParser.parseBlock(this.target, attributes);
	}
}
