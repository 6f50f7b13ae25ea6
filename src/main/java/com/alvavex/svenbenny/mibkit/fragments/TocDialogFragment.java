/*
 * Shows an issue's end vertical as a table-of-contents dialog. newInstance packs the vertical and
 * the issue's size, TOC size, id, path, version and compact flag into the arguments. onCreateView
 * parses the vertical's XML, derives the TOC size when none is given, and scales it. It then fills
 * a slide pager and a tower scroller inside the toc_dialog layout. While resumed, the fragment
 * listens on EventBus and closes on any JumpEvent.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.LayoutIds;
import com.alvavex.svenbenny.mibkit.StyleIds;
import com.alvavex.svenbenny.mibkit.ViewIds;
import com.alvavex.svenbenny.mibkit.adapters.SlideAdapter;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.IssueContent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.TowerModel;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.parser.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.ViewUtils;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.mibkit.views.VerticalView;

import de.greenrobot.event.EventBus;

import org.xml.sax.SAXException;

public class TocDialogFragment extends android.support.v4.app.DialogFragment
{
    private final static String TAG = TocDialogFragment.class.getSimpleName ();

    public static TocDialogFragment newInstance (MIBIssue issue)
    {
        final TocDialogFragment f = new TocDialogFragment ();
        // STYLE_NO_TITLE with theme 0 removes the dialog title and keeps the default theme.
        f.setStyle (STYLE_NO_TITLE, 0);

        final Bundle args = new Bundle ();
        args.putParcelable ("toc", issue.endVertical);
        // The IssueSize constructor takes height first, then width.
        args.putParcelable ("issue_size",
                          new IssueSize (issue.issueHeight, issue.issueWidth));
        args.putParcelable ("toc_size",
                          new IssueSize (issue.tocHeight, issue.tocWidth));
        args.putString ("guid", issue.issueGuid);
        args.putString ("path", issue.name);
        args.putString ("version", issue.version);
        args.putBoolean ("compact", issue.compact);
        f.setArguments (args);

        return f;
    }

    @Override
    public final Dialog onCreateDialog (Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog (savedInstanceState);
        // The animation style and the transparent background are set on the window, so only the
        // layout's own content is drawn.
        d.getWindow ().getAttributes ().windowAnimations = StyleIds.TOCAnimationStyle;
        d.getWindow ().setBackgroundDrawableResource (android.R.color.transparent);
        return d;
    }

    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle args = getArguments ();
        final int orientation = getResources ().getConfiguration ().orientation;
        final DisplayMetrics displayMetrics = getResources ().getDisplayMetrics ();
        String path = args.getString ("path");
        // Example: path "issues/a" and directory "toc" give "issues/a/verticals/toc/vertical.xml".
        String verticalConfiguration = path + "/verticals/" +
            ((VerticalListElement)args.getParcelable ("toc")).directory +
            "/vertical.xml";
        float scaleFactor = ViewUtils.computeScale (displayMetrics,
                ((IssueSize)args.getParcelable ("issue_size")));
        IssueSize tocSize = args.getParcelable ("toc_size");
        // A negative height or width marks the TOC size as unset, and both fields are then
        // recomputed.
        if (tocSize.height < 0 ||
            tocSize.width < 0) {
            // No TOC size given, so derive it from the vertical's contents.
            IssueContent contents = null;
            try {
                // Parse failures are only logged. A null result makes onCreateView return null,
                // leaving the dialog without a content view.
                contents = VerticalParser.parse (verticalConfiguration,
                                                 orientation, false, scaleFactor, path);
            } catch (SAXException e) {
                e.printStackTrace ();
            }
            if (contents == null) {
                return null;
            }
            int towerX = 0;
            int towerY = 0;
            int slideShowWidth = 0;
            if (contents.getTowerModel () != null) {
                for (Block b: contents.getTowerModel ().blocks) {
                    // Only blocks on layer -1 stack into towerY, while every tower block counts
                    // toward the widest width.
                    if (b.layer == -1) {
                        towerY += b.height;
                    }
                    towerX = towerX < b.width ? b.width : towerX;
                }
            }
            if (contents.getSlides () != null) {
                for (Slide s: contents.getSlides ().slides) {
                    // Slide widths add up into slideShowWidth, and slide blocks can also widen
                    // towerX.
                    slideShowWidth += s.width;
                    for (Block b: s.blocks) {
                        towerX = towerX < b.width ? b.width : towerX;
                    }
                }
            }

            // Fit within the screen: at most 90% of each side.
            float x = displayMetrics.widthPixels;
            float y = displayMetrics.heightPixels;
            // With no slides the total falls back to towerY. Example: screen height 2000 and
            // towerY 1500 give min(1800, 1500) = 1500. Slides totalling 1200 with towerY 1500 give
            // min(1800, min(1500, 1200)) = 1200.
            slideShowWidth = slideShowWidth > 0 ? slideShowWidth : towerY;
            int maxX = (int)(0.9f * x);
            int maxY = (int)(0.9f * y);
            tocSize.height = Math.min (maxY,
                    Math.min (towerY > 0 ? towerY : slideShowWidth, slideShowWidth));
            // The width is the widest block, capped at 90% of the screen width.
            tocSize.width = Math.min (maxX, towerX);
        }
        // Both sides use the vertical's scale and are truncated to int. The unscaled tocSize
        // appears only in the log line.
        IssueSize scaledSize = new IssueSize ((int)(tocSize.height * scaleFactor),
                (int)(tocSize.width * scaleFactor));
        Logger.debug (TAG, "tocSize[" + scaledSize.width + "," +
                      scaledSize.height + "] scaled from [" +
                      tocSize.width + "," + tocSize.height +
                      "] using scaleFactor: " + scaleFactor);
        IssueContent contents = null;
        try {
            // This second parse sets the boolean to true, and its result, not the sizing one,
            // supplies the slides and tower that are shown.
            contents = VerticalParser.parse (verticalConfiguration,
                                             orientation, true, scaleFactor, path);
        } catch (SAXException e) {
            e.printStackTrace ();
        }
        if (contents == null) {
            return null;
        }

        final FrameLayout dialogRoot = (FrameLayout)inflater.inflate (LayoutIds.toc_dialog,
                container, false);

        final VerticalView verticalFrame = (VerticalView)dialogRoot.findViewById (ViewIds.verticalFrame);

        // The border is computed from the scaled size; it later offsets the tower's top margin and
        // is passed to the tower adapter.
        final IssueBorder border = new IssueBorder (displayMetrics, orientation,
                scaledSize.height, scaledSize.width);

        final DeckViewPager slideShowPager = (DeckViewPager)verticalFrame.findViewById (ViewIds.deckViewPager);
        slideShowPager.setTOC (true);
        // With no slides, the pager gets no adapter.
        if (contents.getSlides () != null) {
            final SlideAdapter adapter = new SlideAdapter (contents.getSlides ().slides,
                    getActivity (), scaledSize, scaleFactor);
            slideShowPager.setAdapter (adapter);
        }

        final TowerModel model = contents.getTowerModel ();
        final TowerScrollView tower = (TowerScrollView)verticalFrame.findViewById (ViewIds.TowerView);
        tower.setTOC (true);
        // The tower is configured even without a tower model; in that case it is hidden below.
        tower.configure (scaledSize, args.getBoolean ("compact"),
                         args.getString ("guid"), 0.0f);

        if (model != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tower.getLayoutParams ();
            // The border is added to the margin from the layout rather than replacing it, and the
            // height is capped at the screen height.
            params.topMargin += border.top;
            params.height = Math.min (displayMetrics.heightPixels,
                                      scaledSize.height);
            tower.setLayoutParams (params);

            final TowerScrollAdapter scrollAdapter =
                new TowerScrollAdapter (getActivity (), scaleFactor,
                        null, model.blocks, border,
                        args.getString ("version",
                                        ""));

            TowerContentView view = (TowerContentView)inflater.inflate (LayoutIds.tower,
                                    tower, false);
            view.setTowerModel (model);
            // The content view's minimum height is set to the adapter's content height, giving the
            // scroller that much content to scroll.
            view.setMinimumHeight (scrollAdapter.getContentHeight ());
            tower.addView (view);
            tower.setAdapter (scrollAdapter);
        } else {
            tower.setVisibility (View.GONE);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)verticalFrame.getLayoutParams ();
        // The outer frame takes the full scaled size even when the tower's height was capped to
        // the screen.
        params.height = scaledSize.height;
        params.width = scaledSize.width;
        verticalFrame.setLayoutParams (params);

        return dialogRoot;
    }

    @Override
    public final void onResume ()
    {
        // Paired with the unregister(this) call in onPause(). Keep both so this fragment is handed
        // over and released symmetrically.
        super.onResume ();
        EventBus.getDefault ().register (this);
    }

    @Override
    public final void onPause ()
    {
        // Unregistering before super.onPause() keeps JumpEvents from reaching a paused fragment.
        EventBus.getDefault ().unregister (this);
        super.onPause ();
    }

    /**
     * Any JumpEvent calls dismiss(), whatever its target.
     */
    public void onEventMainThread (JumpEvent event)
    {
        dismiss ();
    }
}
