/*
 * Mirrors a product's stored state into its view. When the changed key equals the product id,
 * ignoring case, owner.state takes the stored int (or -1 if absent) and the buttons are refreshed.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.SharedPreferences;

final class StateChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	final BaseProductItemView owner;

	StateChangeListener(BaseProductItemView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (key != null && owner.product != null && key.equalsIgnoreCase(String.valueOf(owner.product.id)))
		{
			owner.state = sharedPreferences.getInt(key, -1);
			owner.updateButtons();
		}

	}
}
