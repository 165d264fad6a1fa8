/*
 * Holds the text id shown while a progress dialog of the video module prepares.
 */
package app.resources;

import res.R;

/** String ids of the video module's dialogs, as non-final statics like the other holders. */
public abstract class StringRes {
    public static int PROGRESS_PREPARING = R.string.progress_preparing;
}
