/*
 * Keeps a bookmark entry in step with a product's reminder toggle. Checking adds an entry under
 * the issues directory path plus the product id, and unchecking removes it.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.widget.CompoundButton;

import com.alvavex.svenbenny.applib.bookmarks.BookmarksDatabase;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

final class ReminderCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final BaseProductItemView owner;

	ReminderCheckedListener(BaseProductItemView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Ignored when there is no product or it is entitled.
		if ((owner.product != null) && (!owner.product.entitled))
		{
			BookmarksDatabase db = BookmarksDatabase.getInstance(owner.getContext());
			String productPath = ServicePlusManager.INSTANCE.issuesDirectory + owner.productId;

			if (isChecked)
			{
				// The final argument is true only when the owner's state is 3.
				db.add(productPath, null, owner.product.title, 0, 1, owner.state == 3);
			}
			else
			{
				db.remove(productPath, null);
			}
		}
	}
}
