/*
 * Publishes mutable public static int fields. Most are set from literals, and one is copied from
 * res.R.drawable.icon_video during class initialization. None is final, so the compiler does not
 * inline them, and callers read whatever value is current.
 */
package app.ids;

public abstract class DrawableIds {

    /**
     * These are declared first but sit numerically after the lower-case run. drawableIdUpperA
     * through drawableIdUpperF take 2131231740 to 2131231745, one past drawableIdZ at 2131231739.
     */
    public static int drawableIdUpperA = 2131231740;
    public static int drawableIdUpperB = 2131231741;
    public static int drawableIdUpperC = 2131231742;
    public static int drawableIdUpperD = 2131231743;
    public static int drawableIdUpperE = 2131231744;
    public static int drawableIdUpperF = 2131231745;
    public static int drawableIdUpperG = 2131232018;
    public static int drawableIdUpperH = 2131232019;

    public static int drawableIdA = 2131231105;
    public static int drawableIdB = 2131231236;
    public static int drawableIdC = 2131231318;
    public static int drawableIdD = 2131231319;
    public static int drawableIdE = 2131231328;
    public static int drawableIdF = 2131231650;
    public static int drawableIdG = 2131231651;
    public static int drawableIdH = 2131231652;
    public static int drawableIdI = 2131231653;
    public static int drawableIdJ = 2131231654;
    public static int drawableIdK = 2131231699;
    public static int drawableIdL = 2131231725;
    public static int drawableIdM = 2131231726;
    public static int drawableIdN = 2131231727;
    public static int drawableIdO = 2131231728;
    public static int drawableIdP = 2131231729;
    public static int drawableIdQ = 2131231730;
    public static int drawableIdR = 2131231731;
    public static int drawableIdS = 2131231732;
    public static int drawableIdT = 2131231733;
    public static int drawableIdU = 2131231734;
    public static int drawableIdV = 2131231735;
    public static int drawableIdW = 2131231736;
    public static int drawableIdX = 2131231737;
    public static int drawableIdY = 2131231738;
    public static int drawableIdZ = 2131231739;
    /**
     * Copies the int once when this class initializes; a later change to either field does not
     * reach the other.
     */
    public static int videoEditorIcon = res.R.drawable.icon_video;
}
