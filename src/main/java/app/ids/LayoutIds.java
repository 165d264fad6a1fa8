/*
 * Seven mutable public static int fields in ascending order; layoutIdB to layoutIdE are
 * consecutive, 2130903051 to 2130903054.
 */
package app.ids;

public abstract class LayoutIds {

    public static int layoutIdA = 2130903048;
    public static int layoutIdB = 2130903051;
    public static int layoutIdC = 2130903052;
    public static int layoutIdD = 2130903053;
    public static int layoutIdE = 2130903054;
    public static int layoutIdF = 2130903058;
    public static int layoutIdG = 2130903065;
}
