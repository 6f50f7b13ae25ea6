/*
 * Shows or hides a product view's badge from a boolean preference keyed by the product id, matched
 * exactly. The badge is VISIBLE when the value is true, and GONE when it is false or missing.
 * Nothing happens without a product or a badge frame.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.SharedPreferences;
import android.view.View;

final class VisibilityPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	final BaseProductItemView owner;

	VisibilityPrefListener(BaseProductItemView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (owner.product == null)
			return;

		if (key != null && key.equals(String.valueOf(owner.product.id)))
		{
			if (owner.badgeFrame != null)
			{
				boolean show = sharedPreferences.getBoolean(key, false);
				if (show)
				{
					owner.badgeFrame.setVisibility(View.VISIBLE);
				}
				else
				{
					owner.badgeFrame.setVisibility(View.GONE);
				}
			}
		}

	}
}
