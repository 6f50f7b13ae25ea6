package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;

final class PurchaseClickListener implements View.OnClickListener
{
	final ProductItemView2 owner;

	PurchaseClickListener(ProductItemView2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		// Posts a PurchaseProductEvent for the owner's product through b.a.a.c_2, then clears the
		// badge.
		b.a.a.c_2.a().e(new PurchaseProductEvent(owner.product));

		owner.clearBadge();
	}
}
