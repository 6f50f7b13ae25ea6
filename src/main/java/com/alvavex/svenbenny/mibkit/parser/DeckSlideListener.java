/*
 * SAX listener for deck slides: start parses into the shared currentSlide, nested block listeners
 * fill it, and end files it in its section's item list.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.ItemList;

import org.xml.sax.Attributes;

final class DeckSlideListener implements ElementListener {
	final IssueContent target;
	final int sectionKind;
	
	DeckSlideListener(IssueContent issueContent, int n) {
		this.target = issueContent;
		this.sectionKind = n;
	}
	
	@Override
	public final void end() {
		// dualLayout is read as each slide ends, so it has to be set before the first slide
		// closes.
		ItemList itemList;
		// Section kind 2 selects the secondary item list only in a dual layout; all other cases
		// use the primary list.
		if (this.target.dualLayout) {
			if (this.sectionKind == 2) {
				itemList = this.target.secondaryItems;
				// Lists are created on the first slide, so without slides they stay null.
				if (itemList == null) {
					itemList = new ItemList();
					this.target.secondaryItems = itemList;
				}
			} else {
				itemList = this.target.primaryItems;
				if (itemList == null) {
					itemList = new ItemList();
					this.target.primaryItems = itemList;
				}
			}
		} else {
			itemList = this.target.primaryItems;
			if (itemList == null) {
				itemList = new ItemList();
				this.target.primaryItems = itemList;
			}
		}
		// Example: in a dual layout, a listener built with 2 appends to secondaryItems and one
		// built with 1 to primaryItems; without a dual layout both append to primaryItems.
		itemList.slides.add(VerticalParser.currentSlide);
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentSlide = VerticalParser.parseSlide(attributes);
	}
}
