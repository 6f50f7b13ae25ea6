/*
 * A product cell that adds only constructors and a public updateButtons. The three constructors
 * forward unchanged to BaseProductItemView, which holds the cell's state and buttons.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid and list cell of one product (layout issue_list_item), with the state buttons of
 * BaseProductItemView.
 */
public class ProductItemView extends BaseProductItemView {

    public ProductItemView(Context context) {
        super(context);
    }

    public ProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Public, so the adapters can refresh a cell.
     */
    @Override
    public void updateButtons() {
        // Only the access is widened. Behaviour stays exactly that of the base class.
        super.updateButtons();
    }
}
