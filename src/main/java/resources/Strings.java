/*
 * Names the cutter's exit message id for code that reads it here.
 */
package resources;

import res.R;

/**
 * String ids of the cutter screen, as non-final statics like the other holders.
 */
public abstract class Strings {
    public static int exitMessage = R.string.cutter_exit_message;
}
