/*
 * Copies the vertical root element's attributes onto the IssueContent being built. This listener
 * serves the full parse, where no ParseState is kept.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;

import org.xml.sax.Attributes;

/**
 * Only fills the target's attributes; no price is copied into a parse state.
 */
final class VerticalRootListener implements StartElementListener {
	final IssueContent target;
	
	VerticalRootListener(IssueContent issueContent) {
		this.target = issueContent;
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.applyVerticalAttributes(this.target, attributes);
	}
}
