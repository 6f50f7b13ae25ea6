/*
 * SAX listener for images: start parses into the shared VerticalParser.currentImage, and end puts
 * it either into a new one-image block of the current block's first animation or straight into the
 * current block.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.model.Animation;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.BlockElement;
import com.alvavex.svenbenny.mibkit.model.IssueContent;

import java.util.Iterator;

import org.xml.sax.Attributes;

final class ImageListener implements ElementListener {
	final IssueContent target;
	
	ImageListener(IssueContent issueContent) {
			this.target = issueContent;
	}
	
	@Override
	public final void end() {
		// An image inside an animation is wrapped in its own block and handed to the first animation
		Iterator iterator = VerticalParser.currentBlock.elements.iterator();
		while (iterator.hasNext()) {
			BlockElement blockElement = (BlockElement)iterator.next();
			// isInstance also matches subclasses of Animation.
			if (Animation.class.isInstance(blockElement)) {
				// This one-image block is what AnimationPagerAdapter expects: it reads element 0
				// as an ImageElement.
				Block block = new Block();
				block.elements.add(VerticalParser.currentImage);
				// The wrapper block takes its position from computePinOffsets, which returns left
				// as first and top as second.
				Pair pair = VerticalParser.computePinOffsets();
				block.left = (Integer)pair.first;
				block.top = (Integer)pair.second;
				((Animation)blockElement).add(block);
				// Returns after the first animation, so the image is never also added to the
				// current block itself.
				return;
			}
		}
		// Reached only when the current block holds no animation; the image then becomes a plain
		// element of the block.
		VerticalParser.currentBlock.elements.add(VerticalParser.currentImage);
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentImage = VerticalParser.parseImage(this.target, attributes);
	}
}
