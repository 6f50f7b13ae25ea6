/*
 * Holds integer layout identifiers that are passed to LayoutInflater.inflate. TocDialogFragment
 * inflates toc_dialog for its root view and tower for the tower's content view.
 */
package com.alvavex.svenbenny.mibkit;

public final class LayoutIds
{
    public static final int main_content = 0x7f030034;
    public static final int media_activity_fragment = 0x7f030035;
    public static final int media_controller = 0x7f030036;
    public static final int vertical = 0x7f030049;
    public static final int webview_dialog = 0x7f03004a;
    public static final int toc_dialog = 0x7f030047;
    public static final int tower = 0x7f030048;
    public static final int scrubber_view = 0x7f03003e;
    public static final int scrubber_thumbnail = 0x7f03003d;
    public static final int slideshow = 0x7f030040;
    public static final int slide = 0x7f03003f;
}
