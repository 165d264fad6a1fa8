/*
 * Holds theme attribute ids as public static non-final ints, in ascending value order; because
 * they are non-final, other classes read them at run time.
 */
package app.player;

public abstract class AttrIds {
   public static int cardElevation = 2130772017;
   public static int cardBackground = 2130772020;
   public static int chipSpacing = 2130772021;
   public static int fabSize = 2130772022;
   public static int navHeight = 2130772024;
   public static int tabIndicator = 2130772026;
   public static int sheetPeek = 2130772053;
   public static int sliderStep = 2130772059;
}
