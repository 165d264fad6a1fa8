/*
 * Eighty-eight mutable public static int fields with distinct values, and nothing else. The
 * declaration order interleaves four name runs, but sorted by value they fall into separate bands
 * that never overlap, and each run ascends through its letters. Because no field is final, every
 * reader sees the value current at run time, and any code may reassign one.
 */
package app.ids;

public abstract class ViewIds {
    /**
     * viewIdUpperA to viewIdUpperZ ascend from 2131297043 to 2131297609. This band lies wholly
     * above viewIdZ at 2131297019 and below viewIdA0 at 2131297619, and its first five, A to E,
     * are consecutive.
     */
    public static int viewIdUpperA = 2131297043;
    public static int viewIdUpperB = 2131297044;
    public static int viewIdUpperC = 2131297045;
    public static int viewIdUpperD = 2131297046;
    public static int viewIdUpperE = 2131297047;
    public static int viewIdUpperF = 2131297054;
    public static int viewIdUpperG = 2131297069;
    public static int viewIdUpperH = 2131297077;
    public static int viewIdUpperI = 2131297078;
    public static int viewIdUpperJ = 2131297109;
    public static int viewIdUpperK = 2131297111;
    public static int viewIdUpperL = 2131297112;
    public static int viewIdUpperM = 2131297124;
    public static int viewIdUpperN = 2131297125;
    public static int viewIdUpperO = 2131297141;
    public static int viewIdUpperP = 2131297160;
    public static int viewIdUpperQ = 2131297245;
    public static int viewIdUpperR = 2131297246;
    public static int viewIdUpperS = 2131297259;
    public static int viewIdUpperT = 2131297306;
    public static int viewIdUpperU = 2131297358;
    public static int viewIdUpperV = 2131297365;
    public static int viewIdUpperW = 2131297508;
    public static int viewIdUpperX = 2131297509;
    public static int viewIdUpperY = 2131297547;
    public static int viewIdUpperZ = 2131297609;
    /**
     * The unsuffixed lower-case run is the lowest band, from 2131296378 for viewIdA up to
     * 2131297019 for viewIdZ. viewIdP to viewIdT form a gap-free run from 2131296896 to
     * 2131296900, and viewIdU skips to 2131296902.
     */
    public static int viewIdA = 2131296378;
    /**
     * The 0-suffixed lower-case fields are interleaved here with their unsuffixed letters but form
     * a separate band, from 2131297619 (viewIdA0) to 2131298218 (viewIdZ0), so viewIdA0 is nowhere
     * near viewIdA in value.
     */
    public static int viewIdA0 = 2131297619;
    public static int viewIdB = 2131296402;
    public static int viewIdB0 = 2131297624;
    public static int viewIdC = 2131296497;
    public static int viewIdC0 = 2131297651;
    public static int viewIdD = 2131296504;
    public static int viewIdD0 = 2131297652;
    public static int viewIdE = 2131296518;
    public static int viewIdE0 = 2131297655;
    public static int viewIdF = 2131296534;
    public static int viewIdF0 = 2131297657;
    public static int viewIdG = 2131296674;
    public static int viewIdG0 = 2131297749;
    public static int viewIdH = 2131296694;
    public static int viewIdH0 = 2131297780;
    public static int viewIdI = 2131296753;
    public static int viewIdI0 = 2131297786;
    public static int viewIdJ = 2131296763;
    public static int viewIdJ0 = 2131297812;
    public static int viewIdK = 2131296816;
    public static int viewIdK0 = 2131297813;
    public static int viewIdL = 2131296824;
    public static int viewIdL0 = 2131297816;
    public static int viewIdM = 2131296835;
    public static int viewIdM0 = 2131297956;
    public static int viewIdN = 2131296848;
    public static int viewIdN0 = 2131297957;
    public static int viewIdO = 2131296883;
    public static int viewIdO0 = 2131297963;
    public static int viewIdP = 2131296896;
    public static int viewIdP0 = 2131298018;
    public static int viewIdQ = 2131296897;
    public static int viewIdQ0 = 2131298020;
    public static int viewIdR = 2131296898;
    public static int viewIdR0 = 2131298046;
    public static int viewIdS = 2131296899;
    public static int viewIdS0 = 2131298048;
    public static int viewIdT = 2131296900;
    public static int viewIdT0 = 2131298050;
    public static int viewIdU = 2131296902;
    public static int viewIdU0 = 2131298051;
    public static int viewIdV = 2131296917;
    public static int viewIdV0 = 2131298064;
    public static int viewIdW = 2131296918;
    public static int viewIdW0 = 2131298107;
    public static int viewIdX = 2131296948;
    public static int viewIdX0 = 2131298111;
    public static int viewIdY = 2131297016;
    public static int viewIdY0 = 2131298151;
    public static int viewIdZ = 2131297019;
    public static int viewIdZ0 = 2131298218;
    /**
     * The 0-suffixed upper-case run is the highest band and stops at J. viewIdUpperA0 is
     * 2131298220, two above viewIdZ0, and the run ends with consecutive H0, I0 and J0 at
     * 2131298494.
     */
    public static int viewIdUpperA0 = 2131298220;
    public static int viewIdUpperB0 = 2131298305;
    public static int viewIdUpperC0 = 2131298311;
    public static int viewIdUpperD0 = 2131298365;
    public static int viewIdUpperE0 = 2131298391;
    public static int viewIdUpperF0 = 2131298413;
    public static int viewIdUpperG0 = 2131298419;
    public static int viewIdUpperH0 = 2131298492;
    public static int viewIdUpperI0 = 2131298493;
    public static int viewIdUpperJ0 = 2131298494;
}
