/*
 * Shows issues one per row in a plain list, each row a ProductItemView inflated from
 * issue_list_item with a thumbnail, a title and a four-line description. getView recycles rows
 * through a ListItemViewHolder tag and loads the thumbnail through the image loader. It sizes the
 * thumbnail from the grid column count and then has the item view update its buttons.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

import java.util.List;

import woodland.exploremore.R;

/**
 * Displays issues in a linear list layout, with title, description and
 * thumbnail image.
 */
public final class IssueListAdapter extends ArrayAdapter<ProductInfo> {

  private DisplayImageOptions displayOptions;

  public IssueListAdapter(Context context, int resource, List<ProductInfo> objects) {
    super(context, 0, objects);

    final DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
    // The cover placeholder drawable stands in while loading, when there is no URL and when
    // loading fails; images are cached in memory and on disc and fade in over 250 ms.
    b.showImageForEmptyUri(R.drawable.issue_cover_thumbnail);
    b.showImageOnFail(R.drawable.issue_cover_thumbnail);
    b.showImageOnLoading(R.drawable.issue_cover_thumbnail);
    b.cacheInMemory(true);
    b.cacheOnDisc(true);
    b.displayer(new FadeInBitmapDisplayer(250));
    displayOptions = b.build();
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    final ProductInfo issue = getItem(position);
    ListItemViewHolder holder;

    ProductItemView v = null;
    // Only a recycled ProductItemView carries a ListItemViewHolder tag; any other convertView is
    // ignored and a new row is inflated.
    if (convertView != null && ProductItemView.class.isInstance(convertView)) {
      v = (ProductItemView) convertView;
    }

    if (v != null) {
      holder = (ListItemViewHolder) v.getTag();

    } else {

      holder = new ListItemViewHolder();
      v = (ProductItemView) LayoutInflater.from(getContext()).inflate(R.layout.issue_list_item, null);
      ImageView thumbnail = (ImageView) v.findViewById(R.id.product_thumbnail);
      TextView title = (TextView) v.findViewById(R.id.product_title);
      TextView description = (TextView) v.findViewById(R.id.product_description);
      holder.thumbnail = thumbnail;
      holder.title = title;
      holder.description = description;
      v.setTag(holder);
    }

    v.bind(issue);


    ImageLoader.getInstance().displayImage(issue.thumbnailUrl, holder.thumbnail, displayOptions);


    float w = getContext().getResources().getDimension(R.dimen.grid_item_padding);
    int columns = getContext().getResources().getInteger(R.integer.library_grid_items);
    // Height follows IssueGridAdapter's cells: one column's share of the parent width, less
    // padding on both sides, times 1.33. A 600 px parent, 2 columns and 10 px padding give (300 -
    // 20) * 1.33 = 372.
    int h = (int) (((parent != null ? parent.getWidth() / columns : 0) * 1.0F - w * 2.0F) * 1.33F);
    ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
    params.height = h;
    holder.thumbnail.setLayoutParams(params);
    holder.title.setText(issue.title);
    if (holder.description != null) {
      holder.description.setText(issue.description);
      holder.description.setLines(4);
    }

    v.updateButtons();

    return v;
  }

}
