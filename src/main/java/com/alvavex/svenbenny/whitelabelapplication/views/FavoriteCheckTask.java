/*
 * Checks off the UI thread whether the item's product is bookmarked and then sets the item's
 * favorite toggle to match. The bookmark key is the issues directory string directly concatenated
 * with the product id.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.os.AsyncTask;

import com.alvavex.svenbenny.applib.bookmarks.BookmarksDatabase;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

final class FavoriteCheckTask extends AsyncTask<Object, Void, Object> {
        final BaseProductItemView itemView;

        FavoriteCheckTask(BaseProductItemView itemView) {
            this.itemView = itemView;
        }

        @Override
        protected final Object doInBackground(Object... unused) {
            // The task holds the item view strongly, so the view stays referenced until the task
            // finishes.
            BookmarksDatabase bookmarksDatabase = BookmarksDatabase.getInstance(itemView.getContext());
            return bookmarksDatabase.isIssueBookmarked(ServicePlusManager.INSTANCE.issuesDirectory + itemView.productId);
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // The result is the Boolean from isIssueBookmarked; when the item has no favorite
            // button, it is dropped.
            Boolean isBookmarked = (Boolean) result;
            if(itemView.favoriteButton != null)
            {
                itemView.favoriteButton.setChecked(isBookmarked.booleanValue());
            }
        }
    }
