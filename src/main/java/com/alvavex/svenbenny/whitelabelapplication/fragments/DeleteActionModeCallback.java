/*
 * Drives the delete mode of ArchiveListFragment and shares that fragment's listView and issues
 * fields. On the delete item it gathers the checked rows into DeleteIssueEvent objects and asks
 * for confirmation. YES posts each event on the EventBus, finishes the mode and refreshes the
 * IssueListAdapter. The list needs a multiple-choice mode, because getCheckedItemPositions returns
 * null without one.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueListAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.ArchiveEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.DeleteIssueEvent;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import woodland.exploremore.R;

/**
 * Contextual action mode that deletes the checked issues after a yes/no confirmation.
 */
final class DeleteActionModeCallback implements ActionMode.Callback {
    final ArchiveListFragment fragment;
    
    DeleteActionModeCallback(ArchiveListFragment fragment) {
    	this.fragment = fragment;
    }
    
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // The menu never changes after creation, so false is returned.
      return false;
    }

    /**
     * Posts an ArchiveEvent every time the mode ends, whether after a deletion, a cancel or back.
     */
    public void onDestroyActionMode(ActionMode mode) {
    	EventBus.getDefault().post(new ArchiveEvent());
    }
    
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    	// Inflating the menu and returning true lets the mode start. Returning false would cancel
    	// it.
    	mode.getMenuInflater().inflate(R.menu.delete_contextual_menu, menu);
        return true;
    }
    
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {


    	
    	switch (item.getItemId()) {
		// Only the delete item does anything. Any other item id goes to the default case.
		case R.id.delete: {

			
			// Scans every position. SparseBooleanArray.get returns false for positions never
			// checked.
			int count = fragment.listView.getCount();
			SparseBooleanArray checked = fragment.listView.getCheckedItemPositions();
			
			// Rebuilt on each click so the dialog acts on the current selection only.
			fragment.issues = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				if (checked.get(i)) {
					// Items come from the list's adapter by position, so each one is cast to
					// ProductInfo.
					ProductInfo product = (ProductInfo) fragment.listView.getItemAtPosition(i);
					fragment.issues.add(new DeleteIssueEvent(product));
				}
			}
			
			// With nothing checked no dialog appears and the mode stays open.
			if (!fragment.issues.isEmpty()) {
				// One listener serves both buttons, and the switch below tells them apart by the
				// which argument.
				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Only the positive button deletes. Any other button leaves the selection
						// and the mode unchanged.
						case DialogInterface.BUTTON_POSITIVE:
							
							// When user click "yes button" :
							
							for (DeleteIssueEvent temp: fragment.issues) {
								// Events are posted in ascending position order. For example, with
								// rows 0 and 3 checked, row 0's event is posted first.
								EventBus.getDefault().post(temp);
							}
							
							// Finishing the mode calls onDestroyActionMode, so its ArchiveEvent is
							// posted after the delete events.
							mode.finish();
							((IssueListAdapter) fragment.listView.getAdapter()).notifyDataSetChanged();
							
							break;

						default:
							break;
						}
					}
				};

				// The dialog is built from the fragment's activity, so the fragment must be
				// attached when delete is tapped.
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
				builder.setTitle(R.string.archive_dialog_title);
				builder.setMessage(fragment.getActivity().getString(R.string.archive_dialog_message));

				
				builder.setPositiveButton(fragment.getActivity().getString(R.string.dialog_button_YES), dialogListener);
				// The NO button gets the same listener, whose default case ignores it.
				builder.setNegativeButton(fragment.getActivity().getString(R.string.dialog_button_NO), dialogListener);
				builder.show();
			}

			break;
		}

		default:
			break;
		}

        // Every item click is reported as handled, even when nothing was deleted.
        return true;
    }

}
