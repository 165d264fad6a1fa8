package app.player;

/**
 * Non-final, so every reader sees any runtime reassignment.
 */
public abstract class LayoutIds {
   public static int layoutMain = 2130903071;
   public static int gridItem = res.R.layout.library_grid_item;
   public static int emptyItem = res.R.layout.library_empty_item;
   public static int trackItem = res.R.layout.library_track_item;
   /**
    * Layout of an ad row in the song lists while no ad loader gives its own.
    */
   public static int adBannerItem = res.R.layout.item_ad_banner;

   /**
    * Same layout as the numbered fields of ViewIds: public static non-final int fields, each named
    * after its starting value, so both names and values are unique. Values run from 2131492900 to
    * 2131493328, a span of 428. All of them lie above the largest numbered value in ViewIds and
    * below the smallest in MenuIds, 2131623938.
    */
   public static int ID_2131492978 = 2131492978;

   public static int ID_2131492980 = 2131492980;

   public static int ID_2131493007 = 2131493007;

   public static int ID_2131493008 = 2131493008;

   public static int ID_2131493012 = 2131493012;

   public static int ID_2131493013 = 2131493013;

   public static int ID_2131493014 = 2131493014;

   public static int ID_2131493021 = 2131493021;

   public static int ID_2131493022 = 2131493022;

   public static int ID_2131493023 = 2131493023;

   public static int ID_2131493024 = 2131493024;

   public static int ID_2131493026 = 2131493026;

   public static int ID_2131493030 = 2131493030;

   public static int ID_2131493031 = 2131493031;

   public static int ID_2131493036 = 2131493036;

   public static int ID_2131493037 = 2131493037;

   public static int ID_2131493039 = 2131493039;

   public static int ID_2131493041 = 2131493041;

   public static int ID_2131493043 = 2131493043;

   public static int ID_2131493045 = 2131493045;

   public static int ID_2131493047 = 2131493047;

   public static int ID_2131493048 = 2131493048;

   public static int ID_2131493050 = 2131493050;

   public static int ID_2131493059 = 2131493059;

   public static int ID_2131493060 = 2131493060;

   public static int ID_2131493063 = 2131493063;

   /**
    * This is the smallest numbered value in the class, declared after larger ones. From here on,
    * declarations alternate between a low run and a high run, so the file is not sorted.
    */
   public static int ID_2131492900 = 2131492900;

   public static int ID_2131493064 = 2131493064;

   public static int ID_2131492917 = 2131492917;

   public static int ID_2131493071 = 2131493071;

   public static int ID_2131492918 = 2131492918;

   public static int ID_2131493077 = 2131493077;

   public static int ID_2131492919 = 2131492919;

   public static int ID_2131493078 = 2131493078;

   public static int ID_2131492940 = 2131492940;

   public static int ID_2131493081 = 2131493081;

   public static int ID_2131492943 = 2131492943;

   public static int ID_2131493096 = 2131493096;

   public static int ID_2131492945 = 2131492945;

   public static int ID_2131493127 = 2131493127;

   public static int ID_2131492946 = 2131492946;

   public static int ID_2131493227 = 2131493227;

   public static int ID_2131492947 = 2131492947;

   public static int ID_2131493232 = 2131493232;

   public static int ID_2131492948 = 2131492948;

   public static int ID_2131493234 = 2131493234;

   public static int ID_2131492954 = 2131492954;

   public static int ID_2131493235 = 2131493235;

   public static int ID_2131492955 = 2131492955;

   public static int ID_2131493323 = 2131493323;

   public static int ID_2131492962 = 2131492962;

   public static int ID_2131493326 = 2131493326;

   public static int ID_2131492964 = 2131492964;

   public static int ID_2131493327 = 2131493327;

   public static int ID_2131492965 = 2131492965;

   public static int ID_2131493328 = 2131493328;

   public static int ID_2131492966 = 2131492966;

   public static int ID_2131492967 = 2131492967;

   public static int ID_2131492968 = 2131492968;

   public static int ID_2131492969 = 2131492969;

   public static int ID_2131492970 = 2131492970;

   public static int ID_2131492971 = 2131492971;

   public static int ID_2131492972 = 2131492972;

   public static int ID_2131492973 = 2131492973;

   public static int ID_2131492974 = 2131492974;

   public static int ID_2131492975 = 2131492975;

   public static int ID_2131492977 = 2131492977;

   public static int activity_car_mode = res.R.layout.activity_car_mode;

   public static int activityVisualizer = res.R.layout.activity_visualizer;
   public static int activityLibrarySetting = res.R.layout.activity_library_setting;
   public static int giftSwitchLayout = res.R.layout.gift_switch_layout;
   public static int activityLibrary = res.R.layout.activity_library;
   public static int layout_tracks = res.R.layout.layout_tracks;
}
