/*
 * The bottom sheet style id shared by the video sheets.
 */
package app.resources;

import res.R;

/** Style ids of the video sheets. */
public abstract class StyleRes {
    public static int bottomSheetStyle = R.style.VideoBottomSheet;
}
