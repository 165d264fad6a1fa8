/*
 * The statics take their resource ids when the class loads. Being non-final, other code can
 * reassign them at run time.
 */
package app.attrs;

import res.R;

/**
 * String ids of the cutter dialogs, as non-final statics like the other holders.
 */
public abstract class Strings {
    public static int pitchFormat = R.string.cutter_pitch_format;
    public static int startTimeFormat = R.string.cutter_start_time_format;
    public static int endTimeFormat = R.string.cutter_end_time_format;
}
