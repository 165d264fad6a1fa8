/*
 * Named integer identifiers for drawables in mutable public static fields.
 */
package app.styles;

/**
 * Abstract only to block instantiation; fields are read through the class name.
 */
public abstract class DrawableIds {
    public static int drawableId0 = 2131230984;
    public static int drawableId1 = 2131230985;
    public static int drawableId2 = 2131230993;
    public static int drawableId3 = 2131230994;
    public static int drawableId4 = 2131231045;
    public static int drawableId5 = 2131231092;
    public static int drawableId6 = 2131231093;
    public static int drawableId7 = 2131231785;

}
