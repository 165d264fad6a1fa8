/*
 * Static ItemSource lookups: the name comes back null, the position -1.
 */
package app.styles;

public abstract class ItemLookup {

    public static String findName(ItemSource item) {
        return null;
    }

    public static int findPosition(ItemSource item) {
        return -1;
    }

}
