/*
 * Keeps the action bar in step with the anchor view's system bars and remembers which state it
 * last applied. show and hide drive both together and update visible. After setup, the system UI
 * listener calls show when the bars reappear on their own while the chrome is hidden, so the
 * action bar returns with them.
 */
package com.alvavex.svenbenny.applib.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the reader's chrome: the action bar together with the system bars of the anchor
 * view (the window's decor view).
 */
public class ActionBarToggler implements View.OnSystemUiVisibilityChangeListener {
    private final Activity activity;
    private final View anchorView;
    /**
     * System UI flags set in addition to SYSTEM_UI_FLAG_FULLSCREEN while the chrome is hidden.
     */
    private final int flags;
    /**
     * Starts true because the chrome is showing when the toggler is created; it tracks the calls
     * to show and hide, not the real state of the bars.
     */
    private boolean visible = true;

    public static ActionBarToggler create(Activity activity, View anchorView, int flags) {
        return new ActionBarToggler(activity, anchorView, flags);
    }

    protected ActionBarToggler(Activity activity, View anchorView, int flags) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.flags = flags;
    }

    /**
     * Follows the system bars from now on, so the chrome comes back when the user brings them
     * back.
     */
    public void setup() {
        anchorView.setOnSystemUiVisibilityChangeListener(this);
    }

    public void show() {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag that hide set, including the
        // extra flags.
        anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar actionBar = activity.getActionBar();
        // getActionBar returns null for themes without an action bar; then only the system bars
        // change.
        if (actionBar != null) {
            actionBar.show();
        }
        visible = true;
    }

    public void hide() {
        // With flags set to SYSTEM_UI_FLAG_HIDE_NAVIGATION, for example, both the status bar and
        // the navigation bar are hidden; with flags 0 only the status bar is hidden.
        anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | flags);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The system bars came back by themselves (a swipe from the edge): the action bar follows.
        if (!visible && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            show();
        }
    }
}
