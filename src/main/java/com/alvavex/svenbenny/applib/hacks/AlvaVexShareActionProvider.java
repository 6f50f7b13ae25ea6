/*
 * Supplies the reader's share menu item as a sub menu that is rebuilt each time it is about to
 * open. onPrepareSubMenu first posts UpdateShareEvent, then lists as entries the activities that
 * the shared ShareHelper resolves for its current intent. A tap asks the helper to aim a copy of
 * the intent at that activity, and starts it unless the helper's chooser listener handled the
 * choice. ShareHelper.get shares one helper, and so one intent, per history file name.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.events.UpdateShareEvent;

import java.util.List;

/**
 * The share item of the reader's menu: a sub menu of the activities that take the share intent.
 * Before it opens, UpdateShareEvent has the intent filled for the page shown; the chosen target
 * goes to shareTargetListener, then gets the intent.
 */
public class AlvaVexShareActionProvider extends ActionProvider {

    public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

    public ReaderCallbacks shareTargetListener;
    public ShareActionListener chooserListener;
    public Context context;
    public String historyFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;

    public AlvaVexShareActionProvider(final Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(final Intent shareIntent) {
        // Stores the intent on the helper for historyFileName, so later sub menus list targets for
        // it; changing historyFileName afterwards switches to a different helper that lacks this
        // intent.
        ShareHelper.get(context, historyFileName).setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        // Returning null leaves the item as a plain menu entry whose sub menu is the share list.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(final SubMenu subMenu) {
        // Posted before the list is built so a subscriber can call setShareIntent first; a
        // subscriber delivered on the posting thread runs before post returns.
        EventBus.getDefault().post(new UpdateShareEvent());
        // Clearing drops the entries of the previous opening, so targets that no longer resolve
        // disappear.
        subMenu.clear();
        final ShareHelper helper = ShareHelper.get(context, historyFileName);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> activities = helper.getActivities();
        for (final ResolveInfo activity : activities) {
            // Every entry uses group 0, id 0 and order 0, so entries cannot be told apart by id;
            // each click listener carries its own ResolveInfo instead.
            subMenu.add(0, 0, 0, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            // A null result means the chooser listener handled the choice, so
                            // nothing is started; the click is reported as handled either way.
                            final Intent intent = helper.chooseActivity(activity);
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                            return true;
                        }
                    });
        }
    }
}
