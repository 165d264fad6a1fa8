/*
 * The plural form id that the video sheets use to word item counts.
 */
package app.resources;

import res.R;

/** Plurals ids of the video sheets. */
public abstract class PluralsRes {
    public static int itemCount = R.plurals.video_item_count;
}
