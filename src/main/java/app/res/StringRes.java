/*
 * The two status texts that the storage check shows, active or inactive.
 */
package app.res;

import res.R;

/** String ids of the storage check. */
public abstract class StringRes {
    public static int statusActive = R.string.video_status_active;
    public static int statusInactive = R.string.video_status_inactive;
}
