package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for custom list item views for the IssueGridAdapter.
 */
final class ViewHolder {

	/**
	 * Set as the cell's tag. description is null when the layout lacks it.
	 */
	TextView title;
	TextView description;
	ImageView thumbnail;

}
