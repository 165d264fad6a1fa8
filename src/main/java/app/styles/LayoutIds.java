/*
 * Two named integer layout identifiers in mutable public static fields.
 */
package app.styles;

public abstract class LayoutIds {
    public static int layoutId0 = 2131492906;
    public static int layoutId1 = 2131493080;
}
