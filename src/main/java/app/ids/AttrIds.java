/*
 * Six mutable public static int fields, declared in ascending value order, with nothing else in
 * the class.
 */
package app.ids;

public abstract class AttrIds {
    public static int attrIdA = 2130771991;
    public static int attrIdB = 2130771992;
    public static int attrIdC = 2130771996;
    public static int attrIdD = 2130772032;
    public static int attrIdE = 2130772033;
    public static int attrIdF = 2130772046;
}
