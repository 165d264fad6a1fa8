/*
 * Holds one mutable public static int field, styleIdA, and nothing else.
 */
package app.ids;

public abstract class StyleIds {
    public static int styleIdA = 2130969678;
}
