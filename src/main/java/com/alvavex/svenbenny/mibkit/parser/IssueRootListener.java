/*
 * Fills a MIBIssue from the attributes of the issue's root element when that element opens, and
 * links the start and end verticals when it closes. In between, IssueVerticalListener adds the
 * child verticals to the same issue. start must run before end, because end matches the list
 * against the ids that start saved.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;

import org.xml.sax.Attributes;

/**
 * Reads the issue attributes. The start and end verticals are looked up by id once all verticals
 * are read.
 */
final class IssueRootListener implements ElementListener {
	final MIBIssue issue;
	/**
	 * The ids of the start and end verticals, held from start until end can match them. A missing
	 * attribute leaves null, which equals no id, so the matching vertical stays unset.
	 */
	String startId;
	String endId;

	IssueRootListener(MIBIssue issue) {
		this.issue = issue;
	}

	@Override
	public final void start(Attributes attributes) {
		issue.issueGuid = attributes.getValue("guid");
		issue.version = attributes.getValue("version");
		issue.brand = attributes.getValue("brand");
		issue.releasedAt = attributes.getValue("released-at");
		// Width and height are set only when the attribute is present, so a missing one keeps the
		// value the issue already had. The toc sizes below fall back to -1 instead.
		if (attributes.getValue("width") != null) {
			issue.issueWidth = VerticalParser.parseInt(attributes.getValue("width"));
		}
		if (attributes.getValue("height") != null) {
			issue.issueHeight = VerticalParser.parseInt(attributes.getValue("height"));
		}
		issue.tocWidth = attributes.getValue("toc-width") != null ? VerticalParser.parseInt(attributes.getValue("toc-width")) : -1;
		issue.tocHeight = attributes.getValue("toc-height") != null ? VerticalParser.parseInt(attributes.getValue("toc-height")) : -1;
		issue.navigationMode = MIBIssue.parseNavigationMode(attributes.getValue("navigation-mode"));
		issue.longPressOnly = VerticalParser.parseBoolean(attributes.getValue("long-press-only"));
		issue.bookmarksEnabled = VerticalParser.parseBoolean(attributes.getValue("bookmarks"));
		issue.compact = VerticalParser.parseBoolean(attributes.getValue("compact"));
		startId = attributes.getValue("start-vertical");
		endId = attributes.getValue("end-vertical");
	}

	@Override
	public final void end() {
		for (VerticalListElement vertical : issue.verticals) {
			// Every vertical is checked against both ids, so one vertical can be both start and
			// end. When ids repeat, the last match in the list wins.
			if (vertical.id.equals(startId)) {
				issue.startVertical = vertical;
			}
			if (vertical.id.equals(endId)) {
				issue.endVertical = vertical;
			}
		}
	}
}
