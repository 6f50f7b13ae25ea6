/*
 * SAX listener for html elements: start parses the attributes into the shared
 * VerticalParser.currentHtml, and end attaches it, so a current block has to exist by then.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;

import org.xml.sax.Attributes;

final class HtmlListener implements ElementListener {
	/**
	 * parseHtml receives the whole content as well as the attributes.
	 */
	final IssueContent target;

	HtmlListener(IssueContent issueContent) {
		this.target = issueContent;
	}

	@Override
	public final void end() {
		// Adds the html element built at start to whichever block is current when the element
		// closes.
		VerticalParser.currentBlock.elements.add(VerticalParser.currentHtml);
	}

	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentHtml = VerticalParser.parseHtml(this.target, attributes);
	}
}
