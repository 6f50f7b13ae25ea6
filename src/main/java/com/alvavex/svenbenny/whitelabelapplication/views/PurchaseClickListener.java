package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import de.greenrobot.event.EventBus;

final class PurchaseClickListener implements View.OnClickListener
{
	final BaseProductItemView owner;

	PurchaseClickListener(BaseProductItemView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		// Posts a PurchaseProductEvent for the owner's product through the event bus, then clears the
		// badge.
		EventBus.getDefault().post(new PurchaseProductEvent(owner.product));

		owner.clearBadge();
	}
}
