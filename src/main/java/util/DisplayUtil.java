/*
 * Converts dp and sp to pixels with the display's densities, and milliseconds to clock text.
 */
package util;

import android.content.Context;

import java.util.Locale;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.625
        // gives 26.25 + 0.5, so 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Milliseconds as mm:ss. */
    public static String formatTime(long millis) {
        // Whole seconds only, and minutes are not capped at 59, so 3,725,000 ms gives "62:05".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
