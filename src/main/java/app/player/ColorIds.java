/*
 * Holds color resource ids as public static non-final ints, with the literal values in ascending
 * order; MusicApplication uses colorSurface and colorPrimary as starting values and colorTitle as
 * a cover placeholder.
 */
package app.player;

public abstract class ColorIds {
   public static int colorAccent = 2131099755;
   public static int colorBackground = 2131099761;
   public static int colorPrimary = 2131099889;
   public static int colorSurface = 2131099890;
   public static int colorText = 2131099908;
   public static int colorDivider = 2131099926;
   public static int colorIcon = 2131099927;
   public static int colorHighlight = 2131099935;
   public static int colorShadow = 2131099965;
   public static int colorTitle = 2131099972;
   public static int colorSubtitle = 2131099973;
   public static int colorBorder = 2131099976;
   public static int colorError = 2131100748;
   public static int colorHint = 2131100750;
   public static int colorLink = 2131100809;
   public static int colorMuted = 2131100813;
   public static int colorOverlay = 2131100949;
   /**
    * The last three take their values from res.R.color when this class initializes, not from
    * literals.
    */
   public static int shareDialogColor = res.R.color.queue_share_dialog;
   public static int tabTextNormal = res.R.color.tab_text_normal;
   public static int tabTextSelected = res.R.color.tab_text_selected;
}
