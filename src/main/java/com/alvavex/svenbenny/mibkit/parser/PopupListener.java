/*
 * Parses a popup against the current block when its element opens. When the element closes, it
 * attaches the popup to that block, registers the block in the hyperlink map under the block's
 * text, and takes the popup's url from the block's images.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.ImageElement;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

final class PopupListener implements ElementListener {
	final HashMap hyperlinks;
	
	PopupListener(HashMap hashMap) {
			this.hyperlinks = hashMap;
	}
	
	@Override
	public final void end() {
		VerticalParser.currentBlock.popup = VerticalParser.currentPopup;
		// The block is keyed by its text, so a repeated text replaces the earlier entry.
		this.hyperlinks.put(VerticalParser.currentBlock.text, VerticalParser.currentBlock);
		// The elements are scanned only after the popup is attached. If the block holds no image,
		// the popup keeps whatever url parsePopup gave it.
		Iterator iterator = VerticalParser.currentBlock.elements.iterator();
		while (iterator.hasNext()) {
			BlockElement blockElement = (BlockElement)iterator.next();
			if (blockElement instanceof ImageElement) {
				// Each image overwrites the url, so the popup keeps the source of the last image
				// in the block.
				VerticalParser.currentPopup.url = blockElement.getSourceUri().toString();
			}
		}
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentPopup = VerticalParser.parsePopup(VerticalParser.currentBlock, attributes);
	}
}
