/*
 * Forwards a click on one grid cell to the adapter's OnIssueSelectedListener, looking the issue up
 * by its stored index when the click happens; with no listener set the click is ignored.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

final class IssueClickListener implements View.OnClickListener {

	final IssueGridAdapter adapter;
	private int position;

	public IssueClickListener(final IssueGridAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onIssueSelected((ProductInfo) adapter.getItem(this.position));
		}
	}

}
