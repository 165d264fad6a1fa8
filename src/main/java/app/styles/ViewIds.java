/*
 * Named integer view identifiers as mutable public static fields, read through the class name. Two
 * naming series share one ascending sequence of values, and the viewExtraId block sits between
 * viewId13 and viewId14 in both declaration order and value.
 */
package app.styles;

public abstract class ViewIds {
    public static int viewId0 = 2131296487;
    public static int viewId1 = 2131296593;
    public static int viewId2 = 2131296594;
    public static int viewId3 = 2131296595;
    public static int viewId4 = 2131296596;
    public static int viewId5 = 2131296597;
    public static int viewId6 = 2131296598;
    public static int viewId7 = 2131296599;
    public static int viewId8 = 2131296600;
    public static int viewId9 = 2131296601;
    public static int viewId10 = 2131296602;
    public static int viewId11 = 2131296603;
    public static int viewId12 = 2131296604;
    public static int viewId13 = 2131296611;
    /**
     * Values here come in consecutive runs, two then four then two, all between viewId13 and
     * viewId14.
     */
    public static int viewExtraId0 = 2131296805;
    public static int viewExtraId1 = 2131296806;
    public static int viewExtraId2 = 2131296879;
    public static int viewExtraId3 = 2131296880;
    public static int viewExtraId4 = 2131296881;
    public static int viewExtraId5 = 2131296882;
    public static int viewExtraId6 = 2131297629;
    public static int viewExtraId7 = 2131297630;
    /**
     * Numbering of viewId resumes at 14 after the extra block; from viewId15 through viewId25 the
     * values are consecutive, each one above the last.
     */
    public static int viewId14 = 2131297803;
    public static int viewId15 = 2131297889;
    public static int viewId16 = 2131297890;
    public static int viewId17 = 2131297891;
    public static int viewId18 = 2131297892;
    public static int viewId19 = 2131297893;
    public static int viewId20 = 2131297894;
    public static int viewId21 = 2131297895;
    public static int viewId22 = 2131297896;

    public static int viewId23 = 2131297897;
    public static int viewId24 = 2131297898;
    public static int viewId25 = 2131297899;

}
