/*
 * Builds a slideshow when its element opens. When the element closes, each image of the current
 * block becomes a one-image block in the slideshow, and the slideshow itself is put into that
 * block's elements. The slides follow the order of the images in the block.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.ImageElement;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;

final class SlideshowListener implements ElementListener {
	
	SlideshowListener() {
	}
	
	@Override
	public final void end() {
		// Move every image of the current block into the slideshow, one block per image
		ArrayList arrayList = new ArrayList();
		Iterator iterator = VerticalParser.currentBlock.elements.iterator();
		while (iterator.hasNext()) {
			BlockElement blockElement = (BlockElement)iterator.next();
			if (ImageElement.class.isInstance(blockElement)) {
				arrayList.add(blockElement);
			}
		}
		// computePinOffsets is called once per image, so each slide block takes its left and top
		// from the parser state at that moment.
		for (int i = 0; i < arrayList.size(); i++) {
			Block block = new Block();
			block.elements.add((BlockElement)arrayList.get(i));
			Pair pair = VerticalParser.computePinOffsets();
			block.left = (Integer)pair.first;
			block.top = (Integer)pair.second;
			VerticalParser.currentSlideshow.add(block);
		}
		// Images are removed only after the scan, so the list is never changed while it is being
		// iterated.
		VerticalParser.currentBlock.elements.removeAll(arrayList);
		// The slideshow goes to the end of the list, even when it received no images.
		VerticalParser.currentBlock.elements.add(VerticalParser.currentSlideshow);
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentSlideshow = VerticalParser.parseSlideshow(attributes);
	}
}
