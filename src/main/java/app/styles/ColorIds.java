/*
 * Named integer identifiers for colours, kept as public static fields that other code reads
 * directly; being non-final, they are not compile-time constants, so they cannot be switch case
 * labels and any class may reassign them.
 */
package app.styles;

public abstract class ColorIds {
    public static int colorId0 = 2131099826;
    public static int colorId1 = 2131099827;
    public static int colorId2 = 2131099828;
    public static int colorId3 = 2131099829;
    public static int colorId4 = 2131099830;
    public static int colorId5 = 2131099831;
    public static int colorId6 = 2131099834;
    public static int colorId7 = 2131099835;
    public static int colorId8 = 2131099905;
    public static int colorId9 = 2131099906;
    public static int colorId10 = 2131099953;
    public static int colorId11 = 2131099954;
    public static int colorId12 = 2131099955;
    public static int colorId13 = 2131099968;
    public static int colorId14 = 2131100751;
    public static int colorId15 = 2131100817;
}
