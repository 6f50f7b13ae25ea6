package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.mibkit.LayoutIds;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;

import java.io.File;

/**
 * One thumbnail per vertical of an issue, for the scrubber. A vertical's thumbnail is
 * verticals/<dir>/thumbnails/<dir>_stwt_00.jpg in the issue folder, the file the bookmarks show.
 */
public class ScrubberAdapter extends BaseAdapter {
    private final Context context;
    private final MIBIssue issue;

    public ScrubberAdapter(Context context, MIBIssue issue) {
        this.context = context;
        this.issue = issue;
    }

    @Override
    public int getCount() {
        return issue.verticals.size();
    }

    @Override
    public VerticalListElement getItem(int position) {
        return issue.verticals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getTitle(int position) {
        // Titles come straight from the vertical entry, so a null title stays null.
        return getItem(position).title;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled thumbnail is reused as it is; a new one is inflated without attaching it.
        ImageView thumbnail = (ImageView) (view == null ? LayoutInflater.from(context).inflate(LayoutIds.scrubber_thumbnail, parent, false) : view);
        String directory = getItem(position).directory;
        // e.g. issue name Issue1 and directory v03 give
        // Issue1/verticals/v03/thumbnails/v03_stwt_00.jpg.
        String path = issue.name + File.separator + "verticals" + File.separator + directory + File.separator
                + "thumbnails" + File.separator + directory + "_stwt_00.jpg";
        ImageLoader.getInstance().displayImage("file://" + path, thumbnail);
        return thumbnail;
    }
}
