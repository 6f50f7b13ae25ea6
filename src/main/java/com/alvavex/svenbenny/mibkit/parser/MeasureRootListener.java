/*
 * Fills the IssueContent with the vertical root's attributes during the measuring pass. It then
 * copies the resulting price into the shared ParseState, so the measuring result carries it.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;

import org.xml.sax.Attributes;

/**
 * Copies the price only after applyVerticalAttributes has run, so the state gets the value just read.
 */
final class MeasureRootListener implements StartElementListener {
	final IssueContent target;
	final ParseState state;
	
	MeasureRootListener(IssueContent issueContent, ParseState parseState) {
		this.target = issueContent;
		this.state = parseState;
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.applyVerticalAttributes(this.target, attributes);
		state.price = this.target.price;
	}
}
