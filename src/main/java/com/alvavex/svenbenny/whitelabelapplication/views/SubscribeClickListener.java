package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;

/**
 * A click hands a new SubscriptionPopupEvent to b.a.a.c_2.a().e and does nothing else.
 */
final class SubscribeClickListener implements View.OnClickListener {
    final ProductPreviewItemView owner;

    SubscribeClickListener(ProductPreviewItemView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view1) {
        b.a.a.c_2.a().e(new SubscriptionPopupEvent());
    }
}
