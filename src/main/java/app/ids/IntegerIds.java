/*
 * Twenty-three int fields are set from literals in ascending value order, then two are copied from
 * res.R.string fields. All are public, static and reassignable.
 */
package app.ids;

public abstract class IntegerIds {
    public static int integerIdA = 2131886255;
    public static int integerIdB = 2131886289;
    public static int integerIdC = 2131886320;
    public static int integerIdD = 2131886325;
    public static int integerIdE = 2131886347;
    public static int integerIdF = 2131886348;
    public static int integerIdG = 2131886367;
    public static int integerIdH = 2131886399;
    public static int integerIdI = 2131886404;
    public static int integerIdJ = 2131886435;
    public static int integerIdK = 2131886440;
    public static int integerIdL = 2131886475;
    public static int integerIdM = 2131886482;
    public static int integerIdN = 2131886542;
    public static int integerIdO = 2131886622;
    public static int integerIdP = 2131886724;
    public static int integerIdQ = 2131887290;
    public static int integerIdR = 2131887300;
    public static int integerIdS = 2131887301;
    public static int integerIdT = 2131887302;
    public static int integerIdU = 2131887312;
    public static int integerIdV = 2131887357;
    public static int integerIdW = 2131887621;
    /**
     * Unlike the literals above, these two take their values from res.R.string at class
     * initialization. They hold what res.R held at that moment and stay fixed unless reassigned
     * here.
     */
    public static int videoEditorTitle = res.R.string.video_editor_title;
    public static int videoEditorSummary = res.R.string.video_editor_summary;
}
