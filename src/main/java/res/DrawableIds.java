/*
 * Re-exports drawable ids of the generated R under the names the now-playing code uses.
 */
package res;

/** Drawables of the now-playing pages. */
public final class DrawableIds {
    public static final int coverPlaceholder = R.drawable.window_cover_placeholder;
    /**
     * Holds the same drawable as coverPlaceholder.
     */
    public static final int defaultCoverRes = R.drawable.window_cover_placeholder;
    public static final int defaultBackground = R.drawable.player_page_background;
    public static final int favoriteOn = R.drawable.car_favorite_on;
    public static final int favoriteOff = R.drawable.car_favorite_off;
    public static final int playModeSequential = R.drawable.car_mode_sequential;
    public static final int playModeRepeatAll = R.drawable.car_mode_repeat_all;
    public static final int playModeRepeatOne = R.drawable.car_mode_repeat_one;
    public static final int playModeShuffle = R.drawable.car_mode_shuffle;
    /**
     * playIconDark and playIconLight both hold the star drawable.
     */
    public static final int playIconDark = R.drawable.icon_star;
    public static final int playIconLight = R.drawable.icon_star;
    /** The default covers that songs without their own are dealt. */
    public static final int[] defaultCovers = {R.drawable.cover_default_1, R.drawable.cover_default_2,
            R.drawable.cover_default_3, R.drawable.cover_default_4};

    /**
     * The private constructor keeps this holder from being instantiated; only its constants are
     * used.
     */
    private DrawableIds() {
    }
}
