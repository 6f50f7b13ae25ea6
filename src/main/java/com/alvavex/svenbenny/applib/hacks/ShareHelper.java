/*
 * Keeps one helper per history file name in a static map; each helper holds the share intent and
 * an optional chooser listener. getActivities resolves the current intent through the package
 * manager, and chooseActivity turns a chosen ResolveInfo into an explicit intent. The map and its
 * helpers live as long as the process, so an intent set through one provider is seen by every
 * provider that uses the same name.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that can take the share intent, and the choice of one of them. There is one
 * helper per history file name.
 */
public class ShareHelper {

    /**
     * Guarded by its own monitor in get; entries are never removed.
     */
    private static final Map<String, ShareHelper> helpers = new HashMap<String, ShareHelper>();

    private final Context context;
    private Intent intent;
    private ShareActionListener chooserListener;

    private ShareHelper(final Context context) {
        this.context = context;
    }

    public static ShareHelper get(final Context context, final String historyFileName) {
        synchronized (helpers) {
            ShareHelper helper = helpers.get(historyFileName);
            if (helper == null) {
                // The application context is kept instead of the caller's, so a cached helper does
                // not hold an activity; the first caller's context serves all later callers.
                helper = new ShareHelper(context.getApplicationContext());
                helpers.put(historyFileName, helper);
            }
            return helper;
        }
    }

    public void setChooserListener(final ShareActionListener listener) {
        this.chooserListener = listener;
    }

    public void setIntent(final Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * The activities that take the intent now.
     */
    public List<ResolveInfo> getActivities() {
        // setIntent must have been called first; flags 0 does not limit the results to activities
        // in the default category.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Aims a copy of the intent at the chosen activity and tells the listener.
     *
     * @return the intent to start, or null if the listener has handled the choice
     */
    public Intent chooseActivity(final ResolveInfo activity) {
        // Copying leaves the stored intent unaimed, so it can be aimed at another target next
        // time; the listener gets a further copy, so changes it makes do not reach the returned
        // intent.
        final Intent choice = new Intent(intent);
        choice.setComponent(new ComponentName(activity.activityInfo.packageName, activity.activityInfo.name));
        if (chooserListener != null && chooserListener.onChooseActivity(this, new Intent(choice))) {
            return null;
        }
        return choice;
    }
}
