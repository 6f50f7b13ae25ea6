/*
 * Holds integer view identifiers that code passes to findViewById to reach child views of inflated
 * layouts. In the fragments, verticalFrame, deckViewPager and TowerView find the TOC dialog's
 * frame, slide pager and tower scroller. bookmarkIcon finds the icon that ClickListener makes
 * opaque after a bookmark is added. The values are compile-time constants, so Java copies them
 * into every class that reads them. A changed value only takes effect once those classes are
 * rebuilt.
 */
package com.alvavex.svenbenny.mibkit;

public final class ViewIds
{
    public static final int none = 0x7f070000;
    public static final int top = 0x7f07000c;
    public static final int bottom = 0x7f07000b;
    public static final int underline = 0x7f07000a;
    public static final int triangle = 0x7f070009;
    public static final int contentFrame = 0x7f0700ae;
    public static final int issueViewFrame = 0x7f0700af;
    public static final int overlay = 0x7f0700b1;
    public static final int pager = 0x7f0700b0;
    public static final int mediaController_totalTime = 0x7f0700c1;
    public static final int indicator = 0x7f0700b2;
    public static final int mediaVideoView = 0x7f0700b3;
    public static final int mediaControllerTitle = 0x7f0700b8;
    public static final int scrubber = 0x7f0700d4;
    public static final int mediaControllerArtist = 0x7f0700b6;
    public static final int slide = 0x7f0700d7;
    public static final int slideShowFrame = 0x7f0700d8;
    public static final int slideShowPageIndicator = 0x7f0700da;
    public static final int mediaController_seekBar = 0x7f0700c2;
    public static final int scrubber_thumbnail = 0x7f0700cf;
    public static final int scrubber_indicator = 0x7f0700d5;
    public static final int scrubberSeekBar = 0x7f0700d6;
    /**
     * TocDialogFragment casts the view found under this id to TowerScrollView.
     */
    public static final int TowerView = 0x7f0700ee;
    public static final int towerFrame = 0x7f0700eb;
    public static final int turn_overlay = 0x7f0700ef;
    /**
     * ClickListener looks this up on the fragment's root view. The view's alpha doubles as the
     * bookmark flag: 1 means bookmarked and 0 means not.
     */
    public static final int bookmarkIcon = 0x7f0700f0;
    public static final int webview_dialog_expand_button = 0x7f0700f2;
    public static final int mediaControllerSeekbarFrame = 0x7f0700bf;
    public static final int webview_dialog = 0x7f0700f1;
    public static final int mediaControllerAlbum = 0x7f0700b7;
    public static final int mediaControllerFrame = 0x7f0700b4;
    public static final int mediaController_previous_button = 0x7f0700ba;
    public static final int mediaController_next_button = 0x7f0700be;
    public static final int mediaController_fastForward_button = 0x7f0700bd;
    public static final int mediaController_elapsedTime = 0x7f0700c0;
    public static final int webview_dialog_loading_progress = 0x7f0700f4;
    public static final int mediaController_playPause_button = 0x7f0700bc;
    public static final int mediaControllerButtonsFrame = 0x7f0700b9;
    public static final int mediaController_rewind_button = 0x7f0700bb;
    public static final int verticalFrame = 0x7f0700ea;
    public static final int view_pager = 0x7f0700d9;
    public static final int webview_dialog_webview = 0x7f0700f3;
    public static final int mediaController_CurrentItemInfo = 0x7f0700b5;
    public static final int deckViewIndicator = 0x7f0700ed;
    /**
     * SlidePageListener and TocDialogFragment both cast the view found under this id to
     * DeckViewPager, so the layout must hold that type here or the cast throws ClassCastException.
     */
    public static final int deckViewPager = 0x7f0700ec;
    public static final int scrubberVerticalName = 0x7f0700d3;
    public static final int scrubberContent = 0x7f0700d1;
    public static final int scrubberHandle = 0x7f0700d2;
    public static final int scrubber_drawer = 0x7f0700d0;
}
