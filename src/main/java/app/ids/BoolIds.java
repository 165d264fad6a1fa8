/*
 * Holds one mutable public static int field, boolIdA, and nothing else.
 */
package app.ids;

public abstract class BoolIds {
    public static int boolIdA = 2131623944;
}
