/*
 * Caches a row's three views so they are not looked up again each time the row is reused.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for the row views of IssueListAdapter, set as the row's tag.
 */
final class ListItemViewHolder {
	ImageView thumbnail;
	TextView title;
	TextView description;
}
