/*
 * Adds one VerticalListElement to the issue's vertical list for each vertical element, in document
 * order, copying five attributes as strings. IssueRootListener later finds the start and end
 * verticals by id in this list.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;

import org.xml.sax.Attributes;

final class IssueVerticalListener implements StartElementListener {
	final MIBIssue issue;

	IssueVerticalListener(MIBIssue issue) {
		this.issue = issue;
	}

	@Override
	public final void start(Attributes attributes) {
		VerticalListElement vertical = new VerticalListElement();
		vertical.id = attributes.getValue("id");
		vertical.directory = attributes.getValue("directory");
		vertical.title = attributes.getValue("title");
		vertical.key = attributes.getValue("key");
		vertical.value = attributes.getValue("value");
		issue.verticals.add(vertical);
	}
}
