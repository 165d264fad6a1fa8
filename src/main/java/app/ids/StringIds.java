/*
 * Twenty-four mutable public static int fields, declared in ascending value order, with nothing
 * else in the class.
 */
package app.ids;

public abstract class StringIds {
    public static int stringIdA = 2131492905;
    /**
     * stringIdB to stringIdD hold 2131492907 to 2131492909 with no gap. The same one-step runs
     * recur at stringIdF–H, stringIdL–N, stringIdO–P, stringIdQ–S and stringIdU–W, so no unused
     * value lies between neighbours inside those runs.
     */
    public static int stringIdB = 2131492907;
    public static int stringIdC = 2131492908;
    public static int stringIdD = 2131492909;
    public static int stringIdE = 2131492916;
    public static int stringIdF = 2131492930;
    public static int stringIdG = 2131492931;
    public static int stringIdH = 2131492932;
    public static int stringIdI = 2131493065;
    public static int stringIdJ = 2131493083;
    public static int stringIdK = 2131493087;
    public static int stringIdL = 2131493091;
    public static int stringIdM = 2131493092;
    public static int stringIdN = 2131493093;
    public static int stringIdO = 2131493115;
    public static int stringIdP = 2131493116;
    public static int stringIdQ = 2131493128;
    public static int stringIdR = 2131493129;
    public static int stringIdS = 2131493130;
    public static int stringIdT = 2131493238;
    public static int stringIdU = 2131493251;
    public static int stringIdV = 2131493252;
    public static int stringIdW = 2131493253;
    public static int stringIdX = 2131493331;
}
