package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import de.greenrobot.event.EventBus;

/**
 * A click hands a new SubscriptionPopupEvent to EventBus.getDefault().post and does nothing else.
 */
final class SubscribeClickListener implements View.OnClickListener {
    final ProductPreviewItemView owner;

    SubscribeClickListener(ProductPreviewItemView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view1) {
        EventBus.getDefault().post(new SubscriptionPopupEvent());
    }
}
