/*
 * The one placeholder drawable id of the video menu sheet.
 */
package app.resources;

import res.R;

/** Drawable ids of the video menu sheet. */
public abstract class DrawableRes {
    public static int videoPlaceholder = R.drawable.ic_video_placeholder;
}
