/*
 * The theme id given to the video module's progress dialog.
 */
package app.resources;

import res.R;

/** Theme ids of the video module's dialogs. */
public abstract class ThemeRes {
    public static int progressDialog = R.style.VideoProgressDialog;
}
