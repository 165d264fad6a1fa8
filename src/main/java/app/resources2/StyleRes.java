package app.resources2;

import res.R;

/** Style ids of the video menu sheet. */
public abstract class StyleRes {
    public static int bottomSheetStyle = R.style.VideoBottomSheet;
}
