/*
 * Builds each bookmark row in the favorites list from the cursor that FavoritesDialog swaps in: a
 * thumbnail, the bookmark name and a remove button. Downloaded issues get a thumbnail loaded from
 * disk, and all others show a cloud placeholder. The remove button posts a type 2 FavoriteEvent,
 * and the dialog answers it by deleting the row.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.applib.DrawableIds;
import com.alvavex.svenbenny.applib.LayoutIds;
import com.alvavex.svenbenny.applib.LibraryItemInfo;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;

import java.io.File;

public final class FavoritesAdapter extends SimpleCursorAdapter {

    private final Context context;
    private int layoutMode;

    public FavoritesAdapter(final Context context, final int layoutResourceID, final Cursor cursor,
            final String[] from, final int[] to, final int layoutMode) {
        // The cursor argument is not passed on; the adapter starts empty and shows rows only after
        // swapCursor.
        super(context, layoutResourceID, null, from, to, 0);
        this.context = context;
        this.layoutMode = layoutMode;
    }

    @Override
    public final View getView(final int i, View view, final ViewGroup viewGroup) {
        // Reuses the recycled view when there is one; otherwise it inflates a new favorites_item
        // with no parent.
        view = view == null ? LayoutInflater.from(context).inflate(LayoutIds.favorites_item, null) : view;

        final Cursor cursor = getCursor();
        // The adapter's single cursor is moved to row i before any column is read.
        cursor.moveToPosition(i);

        final String type = cursor.getString(cursor.getColumnIndex("type"));
        final String issueId = cursor.getString(cursor.getColumnIndex("issue_id"));
        final String verticalId = cursor.getString(cursor.getColumnIndex("vertical_id"));
        final ImageView thumb = (ImageView) view.findViewById(ViewIds.bookmark_thumbnail);

        String target;
        if (cursor.getInt(cursor.getColumnIndex("issue_available")) == 1) {
            // type comes back as text and is parsed. Type 1 takes the issue thumbnail path from
            // LibraryItemInfo; any other type builds a vertical path, e.g. issue "A" with vertical
            // "v3" gives "A/verticals/v3/thumbnails/v3_stwt_00.jpg" on a "/" separator.
            if (Integer.valueOf(type) == 1) {
                final LibraryItemInfo info = new LibraryItemInfo();
                info.setIssuePath(issueId + File.separator);
                target = info.thumbnailPath;
            }
            else {
                target = issueId + File.separator + "verticals" + File.separator + verticalId + File.separator
                        + "thumbnails" + File.separator + verticalId + "_stwt_00.jpg";
            }
            // The path is turned into a file URI for ImageLoader.
            ImageLoader.getInstance().displayImage("file:///" + target, thumb);
        }
        else {
            // Not downloaded: a stretched placeholder image is shown instead of a thumbnail.
            thumb.setImageResource(DrawableIds.favorites_in_cloud);
            thumb.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        final String displayName = cursor.getString(cursor.getColumnIndex("bookmark_name"));
        final TextView tv = (TextView) view.findViewById(ViewIds.vertical_name);
        tv.setText(displayName);

        // Row values are read into final locals here, so the click listener keeps this row's ids
        // even after the cursor moves to other rows.
        final int verticalNum = cursor.getInt(cursor.getColumnIndex("vertical_num"));

        ((ImageView) view.findViewById(ViewIds.remove_bookmark_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FavoriteEvent favoriteEvent = new FavoriteEvent();
                // Type 2 is the value FavoritesDialog.onEventMainThread treats as a removal.
                favoriteEvent.mType = 2;
                favoriteEvent.mIssueID = issueId;
                favoriteEvent.mVerticalID = verticalId;
                favoriteEvent.mVerticalPosition = verticalNum;
                EventBus.getDefault().post(favoriteEvent);

            }
        });

        return view;
    }

}
