/*
 * Holds one id, the app's boolean resource use_external_fullscreen_video, for mibkit code to read.
 */
package com.alvavex.svenbenny.mibkit;

import woodland.exploremore.R;

/**
 * Resource ids of the app that mibkit reads and that are not pinned like ViewIds, as R gives them.
 */
public final class ResourceIds
{
    public static final int use_external_fullscreen_video = R.bool.use_external_fullscreen_video;
}
