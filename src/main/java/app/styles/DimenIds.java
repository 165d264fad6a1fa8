/*
 * Two named integer identifiers for dimensions, held in mutable public static fields.
 */
package app.styles;

public abstract class DimenIds {
    public static int dimenId0 = 2131165292;
    public static int dimenId1 = 2131165293;
}
