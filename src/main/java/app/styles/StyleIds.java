/*
 * Named integer style identifiers as mutable public static fields; values rise in declaration
 * order but with gaps, so the numeric suffix is only a sequence index and neighbouring fields need
 * not differ by one.
 */
package app.styles;

public abstract class StyleIds {
    public static int styleId0 = 2131886310;
    public static int styleId1 = 2131886414;
    public static int styleId2 = 2131886415;
    public static int styleId3 = 2131886540;
    public static int styleId4 = 2131886541;
    public static int styleId5 = 2131886754;
    public static int styleId6 = 2131887262;
    public static int styleId7 = 2131887354;
    public static int styleId8 = 2131887443;
    public static int styleId9 = 2131887444;
    public static int styleId10 = 2131887445;
    public static int styleId11 = 2131887446;
    public static int styleId12 = 2131887447;
    public static int styleId13 = 2131887450;
}
