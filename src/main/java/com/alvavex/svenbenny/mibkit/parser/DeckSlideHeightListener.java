/*
 * Appends one height per slide to the caller's list, in document order.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Collects the unscaled height of each deck slide.
 */
final class DeckSlideHeightListener implements StartElementListener {
	final ArrayList heights;

	DeckSlideHeightListener(ArrayList arrayList) {
		this.heights = arrayList;
	}

	@Override
	public final void start(Attributes attributes) {
		// The height is parsed as an int, then boxed as a Float, e.g. height 1024 adds 1024.0.
		this.heights.add(Float.valueOf(VerticalParser.parseInt(attributes.getValue("height"))));
	}
}
