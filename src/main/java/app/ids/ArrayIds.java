/*
 * Nine public static int fields that any code may read or reassign; none is final, so readers see
 * the current value at run time.
 */
package app.ids;

public abstract class ArrayIds {
    public static int arrayIdA = 2131951980;
    public static int arrayIdB = 2131951982;
    public static int arrayIdC = 2131951983;
    public static int arrayIdD = 2131951984;
    public static int arrayIdE = 2131951987;
    public static int arrayIdF = 2131951988;
    public static int arrayIdG = 2131951989;
    public static int arrayIdH = 2131951990;
    public static int arrayIdI = 2131952829;
}
