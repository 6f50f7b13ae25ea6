/*
 * SAX listener: start stores the parsed area in the shared currentHotspot, and end appends it to
 * the block that is current at that moment.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

final class ClickableAreaListener implements ElementListener {

	ClickableAreaListener() {
	}

	@Override
	public final void end() {
		VerticalParser.currentBlock.elements.add(VerticalParser.currentHotspot);
	}

	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentHotspot = VerticalParser.parseClickableArea(attributes);
	}
}
