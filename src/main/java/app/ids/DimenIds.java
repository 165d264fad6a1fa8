/*
 * Six mutable public static int fields; dimenIdD and dimenIdE hold consecutive values, 2131166038
 * and 2131166039.
 */
package app.ids;

public abstract class DimenIds {
    public static int dimenIdA = 2131165368;
    public static int dimenIdB = 2131165372;
    public static int dimenIdC = 2131165376;
    public static int dimenIdD = 2131166038;
    public static int dimenIdE = 2131166039;
    public static int dimenIdF = 2131166048;
}
