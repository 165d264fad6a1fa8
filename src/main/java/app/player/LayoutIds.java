package app.player;

/**
 * Non-final, so every reader sees any runtime reassignment.
 */
public abstract class LayoutIds {
   public static int layoutMain = 2130903071;
   public static int gridItem = res.R.layout.library_grid_item;
   public static int emptyItem = res.R.layout.library_empty_item;
   public static int trackItem = res.R.layout.library_track_item;
}
