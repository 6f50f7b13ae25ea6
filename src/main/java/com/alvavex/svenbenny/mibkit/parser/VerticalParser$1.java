package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;

import org.xml.sax.Attributes;

/**
 * Copies the price only after readIssueAttributes has run, so the state gets the value just read.
 */
final class VerticalParser$1 implements StartElementListener {
	final IssueContent target;
	final ParseState state;
	
	VerticalParser$1(IssueContent issueContent, ParseState parseState) {
		this.target = issueContent;
		this.state = parseState;
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.readIssueAttributes(this.target, attributes);
		state.price = this.target.price;
	}
}
