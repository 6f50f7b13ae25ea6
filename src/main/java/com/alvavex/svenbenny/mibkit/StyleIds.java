/*
 * Holds integer style identifiers for fragment themes, page indicators, modal popups, the scrubber
 * and window animations. Code uses them wherever a style resource id is expected.
 */
package com.alvavex.svenbenny.mibkit;

public final class StyleIds
{
    public static final int Theme_PageIndicatorDefaults = 0x7f0b0074;

    public static final int FullscreenFragment = 0x7f0b0050;

    public static final int FullscreenFragment_noAnimation = 0x7f0b0051;
    public static final int TextAppearance_TabPageIndicator = 0x7f0b0071;
    public static final int Widget = 0x7f0b0076;
    public static final int Widget_IconPageIndicator = 0x7f0b0078;
    public static final int Widget_TabPageIndicator = 0x7f0b007a;

    public static final int ModalPopup = 0x7f0b0059;
    public static final int ModalPopup_flip = 0x7f0b005a;
    public static final int OrientationLockStyle = 0x7f0b005f;
    public static final int PopupFlipAnimation_Window = 0x7f0b0062;
    public static final int PopupZoomAnimation_Window = 0x7f0b0063;
    public static final int ScrubberContentStyle = 0x7f0b0066;
    public static final int ScrubberGalleryStyle = 0x7f0b0067;
    public static final int ScrubberHandleStyle = 0x7f0b0068;
    public static final int ScrubberSeekbarStyle = 0x7f0b0069;
    public static final int ScrubberStyle = 0x7f0b006a;
    public static final int ScrubberTitleStyle = 0x7f0b006b;
    public static final int MediaActivityFragment = 0x7f0b0058;
    public static final int WebViewFragment = 0x7f0b0075;
    public static final int ModalPopup_zoom = 0x7f0b005b;
    /**
     * TocDialogFragment.onCreateDialog writes this value into its window's windowAnimations
     * attribute, so it must identify a style that carries window animation entries.
     */
    public static final int TOCAnimationStyle = 0x7f0b0070;
}
