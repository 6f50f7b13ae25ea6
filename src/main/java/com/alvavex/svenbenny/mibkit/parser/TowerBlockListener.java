/*
 * Parses a tower block when its element opens. When the element closes, it hands the block any
 * pending transition and places it in the primary or secondary tower of the IssueContent. Children
 * such as media, popups and slideshows fill currentBlock between start and end, so the block is
 * added only once it is complete.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.TowerModel;

import org.xml.sax.Attributes;

final class TowerBlockListener implements ElementListener {
	final IssueContent target;
	/**
	 * The section kind of the tower this listener serves. Only the value 2, and only in a dual
	 * layout, selects the secondary tower.
	 */
	final int sectionKind;
	
	TowerBlockListener(IssueContent issueContent, int n) {
		this.target = issueContent;
		this.sectionKind = n;
	}
	
	@Override
	public final void end() {
		TowerModel towerModel;
		// Only in a dual layout does section kind 2 go to the secondary tower; otherwise every
		// block lands in the primary one.
		if (this.target.dualLayout) {
			if (this.sectionKind == 2) {
				towerModel = this.target.secondaryTower;
				// Towers are created lazily on the first block, so a section with no blocks leaves
				// its tower null.
				if (towerModel == null) {
					towerModel = new TowerModel();
					this.target.secondaryTower = towerModel;
				}
			} else {
				towerModel = this.target.primaryTower;
				if (towerModel == null) {
					towerModel = new TowerModel();
					this.target.primaryTower = towerModel;
				}
			}
		} else {
			towerModel = this.target.primaryTower;
			if (towerModel == null) {
				towerModel = new TowerModel();
				this.target.primaryTower = towerModel;
			}
		}
		// The pending transition goes to the first block whose layer is -1, once
		if (VerticalParser.initialized && VerticalParser.currentBlock.layer == -1) {
			VerticalParser.currentBlock.transition = VerticalParser.currentTransition;
			VerticalParser.initialized = false;
		}
		// The block is added at end rather than at start, so it already holds all its children.
		towerModel.blocks.add(VerticalParser.currentBlock);
	}
	
	@Override
	public final void start(Attributes attributes) {
		VerticalParser.currentBlock = VerticalParser.parseBlock(this.target, attributes);
	}
}
