/*
 * Holds attribute-id arrays for styled views in public static non-final fields, filled once by the
 * static initializer when the class is first used; lastResId is not assigned here and stays 0.
 */
package res.styleables;

public abstract class StyleableAttrs {
   public static int lastResId;
   public static int[] toolbarAttrs;
   public static int[] chipAttrs;
   public static int[] cardAttrs;
   public static int[] textAttrs;
   public static int[] fabAttrs;
   public static int[] navAttrs;
   public static int[] headerAttrs;

   static {
      // Every array is in ascending value order; toolbarAttrs and fabAttrs share their first
      // value, as do navAttrs and headerAttrs.
      toolbarAttrs = new int[]{16843173, 16843551, 16844359, 2130968629, 2130969286};
      chipAttrs = new int[]{2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135};
      cardAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969136, 2130969137, 2130969138, 2130970019};
      textAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      fabAttrs = new int[]{16843173, 16844052};
      navAttrs = new int[]{16842948, 16842987, 16842993, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969296, 2130969702, 2130969782, 2130969793};
      headerAttrs = new int[]{16842948};
   }
}
