package app.player;

/**
 * Non-final, so every reader sees any runtime reassignment.
 */
public abstract class LayoutIds {
   public static int layoutMain = 2130903071;
}
