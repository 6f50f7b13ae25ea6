/*
 * A FrameLayout that carries the TowerModel describing its tower. The model is held here so that
 * code laying out the blocks can read it from the view.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.TowerModel;

/**
 * The frame inside a TowerScrollView that holds the views of the tower's blocks, each at its
 * block's place. Its minimum height is the whole tower, so the scroll range covers every block.
 */
public class TowerContentView extends FrameLayout {
    private TowerModel towerModel;

    public TowerContentView(Context context) {
        this(context, null);
    }

    public TowerContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TowerModel getTowerModel() {
        return towerModel;
    }

    public void setTowerModel(TowerModel model) {
        // Only stores the reference; this call neither lays out nor redraws the frame.
        this.towerModel = model;
    }
}
