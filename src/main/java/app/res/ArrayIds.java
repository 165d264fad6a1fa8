/*
 * Holds three numbered, reassignable public static int values set from literals.
 */
package app.res;

public abstract class ArrayIds {

    public static int ARRAY_ID_01 = 2130968629;

    public static int ARRAY_ID_02 = 2130969286;

    public static int ARRAY_ID_03 = 2130969605;
}
