/*
 * Two named integer string identifiers in mutable public static fields.
 */
package app.styles;

public abstract class StringIds {
    public static int stringId0 = 2131689474;
    public static int stringId1 = 2131689475;

}
