/*
 * Five mutable public static int fields in ascending value order, readable and writable from
 * anywhere.
 */
package app.ids;

public abstract class ColorIds {
    public static int colorIdA = 2131100671;
    public static int colorIdB = 2131100680;
    public static int colorIdC = 2131100712;
    public static int colorIdD = 2131100780;
    public static int colorIdE = 2131100942;
}
