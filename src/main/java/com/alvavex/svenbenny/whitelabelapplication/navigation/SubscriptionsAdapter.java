/*
 * Shows each subscription product as a row with its title, its description and a purchase button
 * labelled with the price. Tapping the button posts a PurchaseProductEvent for that row's product.
 * addAll first removes existing entries that share an id with an incoming product, so the new
 * entries replace the old ones.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;

import java.util.Collection;
import java.util.List;

import de.greenrobot.event.EventBus;
import woodland.exploremore.R;

final class SubscriptionsAdapter extends ArrayAdapter<ProductInfo> {

	public SubscriptionsAdapter(final SubscriptionsFragment owner, final Context context, final int resource, final List<ProductInfo> objects) {
		// The resource argument is not used and 0 is passed on, since getView inflates its own row
		// layout.
		super(context, 0, objects);
		this.owner = owner;
	}
	
	final SubscriptionsFragment owner;
	
	

	@Override
	public View getView(final int position, final View v, final ViewGroup parent) {
		final ProductInfo item = getItem(position);
		View onscreenView;
		if(v == null) {
			onscreenView = LayoutInflater.from(getContext()).inflate(R.layout.subscriptions_list_item, parent, false);
		}
		else {
			onscreenView = v;
		}
		if(onscreenView == null) {
			Logger.error(SubscriptionsFragment.TAG, "Unable to inflate subscriptions_list_item");
		}
		else {
			final String title = item.title;
			final TextView titleView = (TextView) onscreenView.findViewById(R.id.product_title);
			// An empty or null title hides the view, so a recycled row does not show text from the
			// product it showed before.
			if(TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
			}
			else {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			
			final String description = item.description;
			final TextView descriptionView = (TextView) onscreenView.findViewById(R.id.product_description);
			if(TextUtils.isEmpty(description)) {
				descriptionView.setVisibility(View.GONE);
			}
			else {
				descriptionView.setText(description);
				descriptionView.setVisibility(View.VISIBLE);
			}
			
			final Button purchaseButton = (Button)onscreenView.findViewById(R.id.purchase_button);
			// The listener is set on every bind, so a recycled button posts the product of its
			// current row.
			purchaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					EventBus.getDefault().post(new PurchaseProductEvent(item));
				}
			});
			purchaseButton.setText(item.price);
		}
		return onscreenView;
	}
	
	
	@Override
	public void addAll(final Collection<? extends ProductInfo> collection) {
		// For each incoming product, at most one existing entry with the same id is removed before
		// the whole collection is appended. For example, [A1, B2] plus [B2', C3] gives [A1, B2',
		// C3].
		for(ProductInfo pi : collection) {
			for(int ii = 0; ii < this.getCount(); ++ii) {
				final ProductInfo existingPi = this.getItem(ii);
				if(existingPi.id == pi.id) {
					this.remove(existingPi);
					break;
				}
			}
		}
		super.addAll(collection);
	}

	


}
