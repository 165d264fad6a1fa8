/*
 * Holds the single bar colour id that the video sheets apply.
 */
package app.resources;

import res.R;

/** Colour ids of the video sheets. */
public abstract class ColorRes {
    public static int systemBarColor = R.color.video_sheet_bar;
}
