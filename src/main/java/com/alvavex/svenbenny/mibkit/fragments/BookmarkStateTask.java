/*
 * Looks up a vertical's bookmark state off the main thread. It shows the result by setting the
 * fragment's bookmark icon fully opaque or fully transparent.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.os.AsyncTask;

final class BookmarkStateTask extends AsyncTask<Object, Void, Object>
{
    /** Used to query this vertical's bookmark state. */
    final VerticalFragment fragment;

    BookmarkStateTask (VerticalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground (Object... params)
    {
        // With no callback or no loaded model the answer is false, so the icon ends up hidden.
        if (VerticalFragment.sIssueCallback != null &&
            fragment.verticalModel != null) {
            return VerticalFragment.sIssueCallback.isVerticalBookmarked (fragment.mibPath,
                    fragment.verticalModel.verticalId);
        }
        return false;
    }

    @Override
    protected final void onPostExecute (Object bookmarked)
    {
        Boolean isBookmarked = (Boolean)bookmarked;
        // Alpha, not visibility, carries the state; ClickListener reads it back to choose between
        // add and remove.
        if (fragment.bookmarkIcon != null) {
            fragment.bookmarkIcon.setAlpha (isBookmarked.booleanValue () ? 1f : 0f);
        }
    }
}
