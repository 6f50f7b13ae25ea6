/*
 * Parses a transition element into VerticalParser.currentTransition and raises the initialized
 * flag, so the next tower block whose layer is -1 takes it.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Keeps the transition pending until the next tower block closes (TowerBlockListener).
 */
final class TransitionListener implements StartElementListener {

	TransitionListener() {
	}

	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentTransition = VerticalParser.parseTransition(attributes);
		// A second transition that arrives before any block takes the first one replaces it.
		VerticalParser.initialized = true;
	}
}
