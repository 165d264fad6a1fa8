/*
 * One non-final static holding a style id, read at class load.
 */
package app.attrs;

import res.R;

/**
 * Style ids of the cutter dialogs, as non-final statics like the other holders.
 */
public abstract class Styles {
    public static int bottomDialogAnimation = R.style.BottomDialogAnimation;
}
