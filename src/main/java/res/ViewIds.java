/*
 * Re-exports view ids of the player_page layout under the names the page code looks them up by.
 */
package res;

/** View ids of the now-playing pages (layout player_page). */
public final class ViewIds {
    public static final int root = R.id.pageRoot;
    public static final int contentLayout = R.id.pageContent;
    /**
     * Each field holds the id on its right, whatever its own name says: findViewById(coverImage)
     * finds the view with id pageFavorite, and playButton finds pageStar.
     */
    public static final int coverImage = R.id.pageFavorite;
    public static final int blurCover = R.id.pagePlayMode;
    public static final int backgroundCover = R.id.pagePlay;
    public static final int seekBar = R.id.pageSeekBar;
    public static final int elapsedText = R.id.pageElapsed;
    public static final int totalText = R.id.pageTotal;
    /**
     * The Alt text fields point at the small elapsed and total views, separate from the main pair.
     */
    public static final int elapsedTextAlt = R.id.pageElapsedSmall;
    public static final int totalTextAlt = R.id.pageTotalSmall;
    public static final int twoLyricView = R.id.pageTwoLyric;
    public static final int titleText = R.id.pageTitle;
    public static final int divider = R.id.pageDivider;
    public static final int artistText = R.id.pageArtist;
    public static final int moreButton = R.id.pageCover;
    public static final int bottomDivider = R.id.pageCoverFrame;
    public static final int favoriteButton = R.id.pageBackground;
    public static final int infoLayout = R.id.pageLyricPanel;
    public static final int visualizerLayout = R.id.pageVisualizerLayout;
    public static final int thumbnail = R.id.pageThumbnail;
    public static final int titleAlt = R.id.pageLyricTitle;
    public static final int artistAlt = R.id.pageLyricArtist;
    public static final int lyricView = R.id.pageLyricView;
    public static final int visualizer = R.id.pageVisualizer;
    public static final int iconView = R.id.pageBackgroundTop;
    public static final int playButton = R.id.pageStar;
    public static final int statusText = R.id.pageStatus;
    public static final int iconAlt = R.id.pageEmptyIcon;
    public static final int statusBadge = R.id.pageEmptyText;

    /**
     * The private constructor keeps this holder from being instantiated.
     */
    private ViewIds() {
    }
}
