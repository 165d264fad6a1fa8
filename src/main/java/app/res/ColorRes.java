/*
 * The two colour ids that SystemBarsActivity resolves in onCreate and hands to StatusBarUtils.
 */
package app.res;

import res.R;

/** Colour ids of the system bars, as non-final statics like the other holders of this package. */
public abstract class ColorRes {
    public static int systemBarPrimary = R.color.system_bar_primary;
    public static int systemBarSecondary = R.color.system_bar_secondary;
}
