package app.res;

import res.R;

/**
 * Anim ids, as non-final statics like the other holders of this package.
 */
public abstract class AnimIds {
    public static int activityEnter = R.anim.enter;
    public static int activityExit = R.anim.exit;
    public static int detailEnter = R.anim.enter;
    public static int detailExit = R.anim.exit;
}
