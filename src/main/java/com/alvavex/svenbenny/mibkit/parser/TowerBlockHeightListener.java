/*
 * Appends each tower block's height attribute, as a Float, to a list owned by the caller during
 * the measuring pass. There is one entry per block, in document order.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Collects the unscaled height of each tower block.
 */
final class TowerBlockHeightListener implements StartElementListener {
	final ArrayList heights;

	TowerBlockHeightListener(ArrayList arrayList) {
		this.heights = arrayList;
	}

	@Override
	public final void start(Attributes attributes) {
		this.heights.add(Float.valueOf(VerticalParser.parseInt(attributes.getValue("height"))));
	}
}
