/*
 * Shows a row of page thumbnails, the title of the selected page and a seek bar, and keeps all
 * three in step. onFinishInflate looks up the three child views and registers this drawer as
 * listener on both controls. When the row's selection changes, the title and seek bar are updated
 * from the adapter. When the user drags the bar, the row's selection is moved. The fromUser check
 * keeps the two updates from calling each other in a loop.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.adapters.ScrubberAdapter;

/**
 * The reader's scrubber panel: a row of page thumbnails with the name of the centred page above
 * it and a seek bar below it. The seek bar and the row follow each other.
 */
public class ScrubberDrawer extends DrawerView implements AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Filled in onFinishInflate; null until the layout has been inflated.
     */
    private ScrubberView scrubber;
    private TextView verticalName;
    private SeekBar seekBar;

    public ScrubberDrawer(Context context) {
        this(context, null);
    }

    public ScrubberDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children only exist once inflation is done, so the lookups cannot move into the
        // constructors.
        scrubber = (ScrubberView) findViewById(ViewIds.scrubber);
        verticalName = (TextView) findViewById(ViewIds.scrubberVerticalName);
        seekBar = (SeekBar) findViewById(ViewIds.scrubberSeekBar);
        scrubber.setOnItemSelectedListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because ScrubberView.setIssue installs a ScrubberAdapter.
        ScrubberAdapter adapter = (ScrubberAdapter) scrubber.getAdapter();
        verticalName.setText(adapter.getTitle(position));
        // The bar's range is 0 to count - 1, one step per item; with 10 pages the max is 9 and
        // position 9 is the last page.
        seekBar.setMax(adapter.getCount() - 1);
        seekBar.setProgress(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // setProgress from onItemSelected reports fromUser false, so only real drags move the row
        // and no loop arises.
        if (fromUser) {
            scrubber.setSelection(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
