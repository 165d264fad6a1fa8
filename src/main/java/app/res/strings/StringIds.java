/*
 * Gathers numbered string ids as reassignable public static int fields set from literals, in two
 * series.
 */
package app.res.strings;

/**
 * Declared abstract with only static fields, so it is not instantiated. Because the fields are not
 * final, they are not compile-time constants and cannot serve as switch case labels.
 */
public abstract class StringIds {
    /**
     * The STRING_ID_ series holds twelve ascending values, from 2131887140 to 2131887460.
     */
    public static int STRING_ID_01 = 2131887140;
    public static int STRING_ID_02 = 2131887141;
    public static int STRING_ID_03 = 2131887155;
    public static int STRING_ID_04 = 2131887170;
    public static int STRING_ID_05 = 2131887191;
    public static int STRING_ID_06 = 2131887210;
    public static int STRING_ID_07 = 2131887269;
    public static int STRING_ID_08 = 2131887325;
    public static int STRING_ID_09 = 2131887334;
    public static int STRING_ID_10 = 2131887339;
    public static int STRING_ID_11 = 2131887404;
    public static int STRING_ID_12 = 2131887460;

    /**
     * The STRING_ID_LOWER_ series holds twenty-six ascending values, all below STRING_ID_01: its
     * last value, 2131887137, is three less than 2131887140.
     */
    public static int STRING_ID_LOWER_01 = 2131886080;

    public static int STRING_ID_LOWER_02 = 2131886117;

    public static int STRING_ID_LOWER_03 = 2131886120;

    public static int STRING_ID_LOWER_04 = 2131886122;

    public static int STRING_ID_LOWER_05 = 2131886124;

    public static int STRING_ID_LOWER_06 = 2131886127;

    public static int STRING_ID_LOWER_07 = 2131886148;

    public static int STRING_ID_LOWER_08 = 2131886427;

    public static int STRING_ID_LOWER_09 = 2131886602;

    public static int STRING_ID_LOWER_10 = 2131886604;

    public static int STRING_ID_LOWER_11 = 2131886605;
    public static int STRING_ID_LOWER_12 = 2131886608;
    public static int STRING_ID_LOWER_13 = 2131886616;
    public static int STRING_ID_LOWER_14 = 2131886619;

    public static int STRING_ID_LOWER_15 = 2131886703;

    public static int STRING_ID_LOWER_16 = 2131886716;

    public static int STRING_ID_LOWER_17 = 2131886747;

    public static int STRING_ID_LOWER_18 = 2131886759;

    public static int STRING_ID_LOWER_19 = 2131886802;

    public static int STRING_ID_LOWER_20 = 2131886968;

    public static int STRING_ID_LOWER_21 = 2131887037;

    public static int STRING_ID_LOWER_22 = 2131887039;

    public static int STRING_ID_LOWER_23 = 2131887040;

    public static int STRING_ID_LOWER_24 = 2131887109;

    public static int STRING_ID_LOWER_25 = 2131887110;

    public static int STRING_ID_LOWER_26 = 2131887137;
}
