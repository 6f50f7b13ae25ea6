/*
 * Toggles a vertical's bookmark when its icon is tapped, using the icon's alpha as the current
 * state. A visible icon means bookmarked, so the tap hides it and removes the bookmark; a hidden
 * icon is shown and the bookmark is added.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.view.View;

import com.alvavex.svenbenny.mibkit.ViewIds;

final class ClickListener implements View.OnClickListener
{
    /** Used to mark/un-mark this vertical as bookmarked. */
    final VerticalFragment fragment;

    ClickListener (VerticalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick (View v)
    {
        float bookmarkAlpha = v.getAlpha ();
        // The alpha flips before the callback check, so the icon changes even when no callback is
        // set.
        v.setAlpha (bookmarkAlpha > 0.0f ? 0.0f : 1.0f);
        if (VerticalFragment.sIssueCallback != null) {
            if (bookmarkAlpha > 0.0f) {
                VerticalFragment.sIssueCallback.remove (fragment.mibPath,
                        fragment.verticalModel.verticalId);
            } else {
                final View root = fragment.getView ();
                if (VerticalFragment.sIssueCallback != null || root != null) {
                    VerticalFragment.sIssueCallback.add (fragment.mibPath,
                            fragment.verticalModel.verticalId, fragment.verticalName,
                            fragment.position, 2, true);
                    root.findViewById (ViewIds.bookmarkIcon).setAlpha (1.0f);
                }
            }
        }
    }
}
