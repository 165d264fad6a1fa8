/*
 * Collects integers in public static int fields of an abstract holder. Named fields are copied
 * from res.R.id, and 351 numbered fields have names that repeat their literals. The numbered
 * literals form eight ascending runs laid out as rows, with one value per run in each row. A row
 * therefore reads low to high across the runs, and each run reads low to high down the rows. Runs
 * start and stop at different rows, which is why rows switch between seven and six values. Read
 * run after run, the values ascend from 2131296370 to 2131298416.
 */
package app.player;

import res.R;

/**
 * View ids of the player's screens, non-final like the other holders of this package.
 * Holder for int ids with only static fields, so nothing here needs an instance. Being abstract,
 * it cannot be created with new, though a subclass still can be. Every field is public, static and
 * not final, and the field comments below cover what that means for callers.
 */
public abstract class ViewIds {
   /**
    * Each field takes the value R.id holds at class initialization and keeps it. Being an int
    * copy, it does not follow a later change on either side.
    */
   public static int id_tv_time = R.id.id_tv_time;
   public static int id_tv_data = R.id.id_tv_data;
   public static int id_tv_week = R.id.id_tv_week;
   public static int id_tv_title = R.id.id_tv_title;
   public static int id_tv_artist = R.id.id_tv_artist;
   public static int id_lyric_view = R.id.id_lyric_view;
   public static int id_iv_play_mode = R.id.id_iv_play_mode;
   public static int id_iv_queue = R.id.id_iv_queue;
   public static int id_iv_playPause = R.id.id_iv_playPause;
   public static int id_iv_more = R.id.id_iv_more;
   public static int id_iv_favourite = R.id.id_iv_favourite;
   /**
    * Touching any field, numbered or named, initializes the whole class. All initializers then run
    * in declaration order, so every res.R.id source here is read at that moment.
    */
   public static int id_rl_root = R.id.id_rl_root;
   public static int id_lockscreenview = R.id.id_lockscreenview;
   public static int id_ll_bottom = R.id.id_ll_bottom;
   public static int tv_subtitle = R.id.tv_subtitle;
   public static int id_iv_cover = R.id.id_iv_cover;
   public static int id_swip_layout = R.id.id_swip_layout;
   /**
    * The grid, empty and track groups copy R.id names unchanged. Renaming one in the resources
    * therefore breaks compilation of the matching initializer here, rather than failing at run
    * time.
    */
   public static int gridSubtitle = R.id.gridSubtitle;
   public static int gridTitle = R.id.gridTitle;
   public static int gridArt = R.id.gridArt;
   public static int gridMenu = R.id.gridMenu;
   public static int gridDuration = R.id.gridDuration;
   public static int gridBadge = R.id.gridBadge;
   public static int card = R.id.card;
   public static int emptyIcon = R.id.emptyIcon;
   public static int emptyLabel = R.id.emptyLabel;
   public static int emptyActionIcon = R.id.emptyActionIcon;
   public static int emptyAction = R.id.emptyAction;
   public static int trackTitle = R.id.trackTitle;
   public static int trackArtist = R.id.trackArtist;
   public static int trackArt = R.id.trackArt;
   public static int trackMenu = R.id.trackMenu;
   public static int trackNumber = R.id.trackNumber;

   /**
    * Each field name repeats its own starting value, so the number in a name tells a reader what
    * the field holds at class initialization. Java forbids two fields with the same name in one
    * class, so no two fields here can start with the same value. Assigning a new value at run time
    * breaks this: ID_2131296632 would then hold some other number while its name still says
    * 2131296632.
    */
   public static int ID_2131296632 = 2131296632;

   /**
    * These fields are not final, so they are not compile-time constants. They cannot be used as
    * switch case labels or annotation values. Callers read them at run time rather than copying the
    * number into their own class files, so any later assignment, here or from elsewhere, is seen by
    * every reader that comes after it.
    */
   public static int ID_2131297050 = 2131297050;

   /**
    * All values are positive and below Integer.MAX_VALUE, 2147483647. The largest numbered value
    * leaves 2147483647 - 2131298416 = 16185231 of headroom, so adding any offset smaller than that
    * to one of these ids cannot overflow int.
    */
   public static int ID_2131297192 = 2131297192;

   /**
    * 2131297435 opens the fifth run, one above 2131297434, which is the fourth run's last value in
    * the final row.
    */
   public static int ID_2131297435 = 2131297435;

   /**
    * 2131297935 opens the sixth run. The fifth run ends at 2131297881 in the final row, 54 below
    * it.
    */
   public static int ID_2131297935 = 2131297935;

   /**
    * The declarations are not in numeric order; they run in interleaved columns of nearby values.
    * Every initializer is a plain literal with no reference to another field, so reordering lines
    * changes nothing at class initialization.
    */
   public static int ID_2131298247 = 2131298247;

   /**
    * Once class initialization finishes, the literal values are visible to every thread. A later
    * assignment made by one thread carries no such guarantee for the others, because the fields are
    * not volatile.
    */
   public static int ID_2131298367 = 2131298367;

   /**
    * In the second row, each value sits just above the first row's value in the same place. For
    * example, 2131296632 goes to 2131296645 (+13), 2131297050 to 2131297051 (+1), and 2131298367
    * to 2131298369 (+2) at the row's end.
    */
   public static int ID_2131296645 = 2131296645;

   public static int ID_2131297051 = 2131297051;

   public static int ID_2131297193 = 2131297193;

   public static int ID_2131297436 = 2131297436;

   public static int ID_2131297936 = 2131297936;

   public static int ID_2131298248 = 2131298248;

   public static int ID_2131298369 = 2131298369;

   /**
    * Each row keeps the same order of runs, so a field's place in its row tells which run it
    * belongs to, until the row length changes.
    */
   public static int ID_2131296649 = 2131296649;

   public static int ID_2131297052 = 2131297052;

   public static int ID_2131297194 = 2131297194;

   public static int ID_2131297438 = 2131297438;

   public static int ID_2131297937 = 2131297937;

   public static int ID_2131298249 = 2131298249;

   public static int ID_2131298371 = 2131298371;

   public static int ID_2131296652 = 2131296652;

   public static int ID_2131297053 = 2131297053;

   public static int ID_2131297201 = 2131297201;

   public static int ID_2131297439 = 2131297439;

   public static int ID_2131297938 = 2131297938;

   public static int ID_2131298250 = 2131298250;

   public static int ID_2131298372 = 2131298372;

   public static int ID_2131296657 = 2131296657;

   public static int ID_2131297055 = 2131297055;

   public static int ID_2131297204 = 2131297204;

   public static int ID_2131297440 = 2131297440;

   public static int ID_2131297943 = 2131297943;

   public static int ID_2131298251 = 2131298251;

   public static int ID_2131298373 = 2131298373;

   /**
    * Steps inside a run vary. 2131296657 to 2131296697 is +40, the next row's 2131296718 is +21,
    * and the row after that adds only +1.
    */
   public static int ID_2131296697 = 2131296697;

   public static int ID_2131297056 = 2131297056;

   public static int ID_2131297205 = 2131297205;

   public static int ID_2131297445 = 2131297445;

   public static int ID_2131297944 = 2131297944;

   public static int ID_2131298253 = 2131298253;

   public static int ID_2131298375 = 2131298375;

   public static int ID_2131296718 = 2131296718;

   public static int ID_2131297060 = 2131297060;

   public static int ID_2131297206 = 2131297206;

   public static int ID_2131297456 = 2131297456;

   public static int ID_2131297945 = 2131297945;

   public static int ID_2131298254 = 2131298254;

   public static int ID_2131298379 = 2131298379;

   /**
    * From 2131296718 the second run climbs by 1 per row to 2131296723. It then skips 2131296724
    * and resumes with 2131296725.
    */
   public static int ID_2131296719 = 2131296719;

   public static int ID_2131297061 = 2131297061;

   public static int ID_2131297207 = 2131297207;

   public static int ID_2131297457 = 2131297457;

   public static int ID_2131297988 = 2131297988;

   public static int ID_2131298256 = 2131298256;

   public static int ID_2131298380 = 2131298380;

   public static int ID_2131296720 = 2131296720;

   public static int ID_2131297080 = 2131297080;

   public static int ID_2131297213 = 2131297213;

   public static int ID_2131297458 = 2131297458;

   public static int ID_2131297995 = 2131297995;

   public static int ID_2131298264 = 2131298264;

   /**
    * 2131298381 ends a stretch of +1 steps in the eighth run. The steps after it are +15, +10, +8
    * and +2, ending at 2131298416.
    */
   public static int ID_2131298381 = 2131298381;

   public static int ID_2131296721 = 2131296721;

   public static int ID_2131297081 = 2131297081;

   public static int ID_2131297214 = 2131297214;

   public static int ID_2131297491 = 2131297491;

   public static int ID_2131298015 = 2131298015;

   public static int ID_2131298266 = 2131298266;

   public static int ID_2131298396 = 2131298396;

   public static int ID_2131296722 = 2131296722;

   public static int ID_2131297082 = 2131297082;

   public static int ID_2131297217 = 2131297217;

   /**
    * In the fifth run, 2131297491 to 2131297563 is a +72 step, so no fixed stride produces a run's
    * values.
    */
   public static int ID_2131297563 = 2131297563;

   public static int ID_2131298064 = 2131298064;

   public static int ID_2131298268 = 2131298268;

   public static int ID_2131298406 = 2131298406;

   public static int ID_2131296723 = 2131296723;

   public static int ID_2131297101 = 2131297101;

   public static int ID_2131297230 = 2131297230;

   public static int ID_2131297582 = 2131297582;

   public static int ID_2131298081 = 2131298081;

   public static int ID_2131298269 = 2131298269;

   /**
    * 2131298414 is the eighth run's twelfth value. Its thirteenth and last, 2131298416, closes the
    * next row.
    */
   public static int ID_2131298414 = 2131298414;

   public static int ID_2131296725 = 2131296725;

   public static int ID_2131297102 = 2131297102;

   public static int ID_2131297231 = 2131297231;

   public static int ID_2131297591 = 2131297591;

   public static int ID_2131298102 = 2131298102;

   public static int ID_2131298271 = 2131298271;

   /**
    * This is the largest numbered value in the class. Together with ID_2131296370 it bounds the
    * range 2131296370 to 2131298416, a width of 2046. The smallest numbered value in LayoutIds,
    * 2131492900, lies above this bound, so a value from this class can be told apart from those in
    * LayoutIds by range alone.
    */
   public static int ID_2131298416 = 2131298416;

   /**
    * From here rows hold six values. The eighth run has ended, so each row again starts with the
    * second run, here 2131296726, right after 2131296725.
    */
   public static int ID_2131296726 = 2131296726;

   public static int ID_2131297106 = 2131297106;

   public static int ID_2131297232 = 2131297232;

   public static int ID_2131297592 = 2131297592;

   public static int ID_2131298103 = 2131298103;

   public static int ID_2131298272 = 2131298272;

   /**
    * Rows of six continue for 13 rows in all, through the row that starts with 2131296819.
    */
   public static int ID_2131296727 = 2131296727;

   public static int ID_2131297107 = 2131297107;

   public static int ID_2131297233 = 2131297233;

   public static int ID_2131297593 = 2131297593;

   public static int ID_2131298105 = 2131298105;

   public static int ID_2131298275 = 2131298275;

   public static int ID_2131296729 = 2131296729;

   public static int ID_2131297110 = 2131297110;

   public static int ID_2131297234 = 2131297234;

   public static int ID_2131297594 = 2131297594;

   public static int ID_2131298108 = 2131298108;

   public static int ID_2131298278 = 2131298278;

   /**
    * Here the second run advances mostly by 1: 2131296725, 2131296726, 2131296727, 2131296729,
    * 2131296730, 2131296731 and 2131296732 in consecutive rows. It then jumps +23 to 2131296755.
    */
   public static int ID_2131296730 = 2131296730;

   public static int ID_2131297114 = 2131297114;

   public static int ID_2131297271 = 2131297271;

   public static int ID_2131297598 = 2131297598;

   public static int ID_2131298109 = 2131298109;

   public static int ID_2131298279 = 2131298279;

   public static int ID_2131296731 = 2131296731;

   public static int ID_2131297115 = 2131297115;

   public static int ID_2131297275 = 2131297275;

   public static int ID_2131297601 = 2131297601;

   public static int ID_2131298110 = 2131298110;

   public static int ID_2131298280 = 2131298280;

   public static int ID_2131296732 = 2131296732;

   public static int ID_2131297117 = 2131297117;

   public static int ID_2131297277 = 2131297277;

   /**
    * Within the fifth run, 2131297670 follows 2131297601 by 69.
    */
   public static int ID_2131297670 = 2131297670;

   public static int ID_2131298114 = 2131298114;

   public static int ID_2131298281 = 2131298281;

   public static int ID_2131296755 = 2131296755;

   public static int ID_2131297118 = 2131297118;

   public static int ID_2131297288 = 2131297288;

   public static int ID_2131297674 = 2131297674;

   public static int ID_2131298115 = 2131298115;

   public static int ID_2131298283 = 2131298283;

   public static int ID_2131296796 = 2131296796;

   public static int ID_2131297124 = 2131297124;

   public static int ID_2131297289 = 2131297289;

   public static int ID_2131297675 = 2131297675;

   public static int ID_2131298133 = 2131298133;

   public static int ID_2131298284 = 2131298284;

   /**
    * 2131296812, 2131296813 and 2131296814 fall in three consecutive rows, while 2131296796 just
    * before them is 16 lower.
    */
   public static int ID_2131296812 = 2131296812;

   public static int ID_2131297130 = 2131297130;

   public static int ID_2131297290 = 2131297290;

   public static int ID_2131297676 = 2131297676;

   public static int ID_2131298142 = 2131298142;

   public static int ID_2131298285 = 2131298285;

   public static int ID_2131296813 = 2131296813;

   public static int ID_2131297131 = 2131297131;

   public static int ID_2131297297 = 2131297297;

   public static int ID_2131297680 = 2131297680;

   public static int ID_2131298143 = 2131298143;

   public static int ID_2131298288 = 2131298288;

   public static int ID_2131296814 = 2131296814;

   public static int ID_2131297133 = 2131297133;

   public static int ID_2131297298 = 2131297298;

   public static int ID_2131297689 = 2131297689;

   public static int ID_2131298144 = 2131298144;

   public static int ID_2131298289 = 2131298289;

   public static int ID_2131296817 = 2131296817;

   public static int ID_2131297134 = 2131297134;

   public static int ID_2131297302 = 2131297302;

   public static int ID_2131297693 = 2131297693;

   public static int ID_2131298154 = 2131298154;

   public static int ID_2131298290 = 2131298290;

   /**
    * This is the last row of six. From the next row each of these runs moves one place right, so
    * 2131296819 is followed by 2131296820 in second place, and 2131298297 by 2131298298 in seventh
    * place.
    */
   public static int ID_2131296819 = 2131296819;

   public static int ID_2131297135 = 2131297135;

   public static int ID_2131297307 = 2131297307;

   public static int ID_2131297694 = 2131297694;

   public static int ID_2131298157 = 2131298157;

   public static int ID_2131298297 = 2131298297;

   /**
    * This is the smallest numbered value in the class, even though it is declared well after the
    * start of the file. Finding the lowest id means scanning every field; the first declaration is
    * not the minimum.
    */
   public static int ID_2131296370 = 2131296370;

   /**
    * 2131296820 sits in second place, in the row opened by 2131296370, the first run's start. This
    * shows the shift: the first run took the first place and pushed the other six runs one place
    * right.
    */
   public static int ID_2131296820 = 2131296820;

   public static int ID_2131297136 = 2131297136;

   public static int ID_2131297311 = 2131297311;

   public static int ID_2131297695 = 2131297695;

   public static int ID_2131298167 = 2131298167;

   public static int ID_2131298298 = 2131298298;

   /**
    * 2131296392 is the first run's second value. That run has one value in each remaining row, 26
    * in all, and ends at 2131296615.
    */
   public static int ID_2131296392 = 2131296392;

   public static int ID_2131296852 = 2131296852;

   public static int ID_2131297137 = 2131297137;

   public static int ID_2131297318 = 2131297318;

   public static int ID_2131297696 = 2131297696;

   public static int ID_2131298168 = 2131298168;

   public static int ID_2131298299 = 2131298299;

   public static int ID_2131296405 = 2131296405;

   public static int ID_2131296853 = 2131296853;

   public static int ID_2131297138 = 2131297138;

   public static int ID_2131297319 = 2131297319;

   public static int ID_2131297697 = 2131297697;

   public static int ID_2131298169 = 2131298169;

   public static int ID_2131298301 = 2131298301;

   public static int ID_2131296411 = 2131296411;

   public static int ID_2131296855 = 2131296855;

   public static int ID_2131297139 = 2131297139;

   public static int ID_2131297320 = 2131297320;

   public static int ID_2131297710 = 2131297710;

   public static int ID_2131298170 = 2131298170;

   public static int ID_2131298302 = 2131298302;

   /**
    * In the first run, 2131296411 to 2131296484 is a +73 step, while the same row's 2131297140 is
    * only +1 after 2131297139.
    */
   public static int ID_2131296484 = 2131296484;

   public static int ID_2131296856 = 2131296856;

   public static int ID_2131297140 = 2131297140;

   public static int ID_2131297322 = 2131297322;

   public static int ID_2131297718 = 2131297718;

   public static int ID_2131298171 = 2131298171;

   public static int ID_2131298303 = 2131298303;

   public static int ID_2131296492 = 2131296492;

   public static int ID_2131296859 = 2131296859;

   public static int ID_2131297142 = 2131297142;

   public static int ID_2131297325 = 2131297325;

   public static int ID_2131297723 = 2131297723;

   public static int ID_2131298172 = 2131298172;

   public static int ID_2131298308 = 2131298308;

   public static int ID_2131296499 = 2131296499;

   public static int ID_2131296877 = 2131296877;

   public static int ID_2131297143 = 2131297143;

   public static int ID_2131297331 = 2131297331;

   public static int ID_2131297734 = 2131297734;

   public static int ID_2131298173 = 2131298173;

   public static int ID_2131298309 = 2131298309;

   public static int ID_2131296506 = 2131296506;

   public static int ID_2131296891 = 2131296891;

   public static int ID_2131297144 = 2131297144;

   public static int ID_2131297332 = 2131297332;

   public static int ID_2131297737 = 2131297737;

   public static int ID_2131298174 = 2131298174;

   public static int ID_2131298315 = 2131298315;

   public static int ID_2131296507 = 2131296507;

   public static int ID_2131296911 = 2131296911;

   public static int ID_2131297145 = 2131297145;

   public static int ID_2131297333 = 2131297333;

   public static int ID_2131297742 = 2131297742;

   public static int ID_2131298206 = 2131298206;

   public static int ID_2131298317 = 2131298317;

   public static int ID_2131296509 = 2131296509;

   public static int ID_2131296915 = 2131296915;

   public static int ID_2131297162 = 2131297162;

   public static int ID_2131297335 = 2131297335;

   public static int ID_2131297754 = 2131297754;

   public static int ID_2131298210 = 2131298210;

   /**
    * 2131298331 is 14 above 2131298317 in the seventh run, which holds 52 values from 2131298247
    * to 2131298366.
    */
   public static int ID_2131298331 = 2131298331;

   public static int ID_2131296510 = 2131296510;

   public static int ID_2131296916 = 2131296916;

   public static int ID_2131297163 = 2131297163;

   public static int ID_2131297336 = 2131297336;

   public static int ID_2131297764 = 2131297764;

   public static int ID_2131298212 = 2131298212;

   public static int ID_2131298333 = 2131298333;

   public static int ID_2131296512 = 2131296512;

   public static int ID_2131296933 = 2131296933;

   /**
    * 2131297164 belongs to the third run. That run spans 138 from 2131297050 to 2131297188 across
    * 52 values, leaving 87 unused numbers inside its span.
    */
   public static int ID_2131297164 = 2131297164;

   public static int ID_2131297340 = 2131297340;

   public static int ID_2131297773 = 2131297773;

   public static int ID_2131298215 = 2131298215;

   public static int ID_2131298334 = 2131298334;

   public static int ID_2131296513 = 2131296513;

   public static int ID_2131296950 = 2131296950;

   public static int ID_2131297165 = 2131297165;

   public static int ID_2131297345 = 2131297345;

   public static int ID_2131297784 = 2131297784;

   public static int ID_2131298216 = 2131298216;

   public static int ID_2131298338 = 2131298338;

   public static int ID_2131296516 = 2131296516;

   public static int ID_2131296953 = 2131296953;

   public static int ID_2131297167 = 2131297167;

   public static int ID_2131297351 = 2131297351;

   public static int ID_2131297788 = 2131297788;

   public static int ID_2131298222 = 2131298222;

   public static int ID_2131298341 = 2131298341;

   /**
    * 2131298342 at this row's end is 1 above the previous row's 2131298341. The seventh run keeps
    * such +1 steps through 2131298350, then goes +3 to 2131298353 and +12 to 2131298365.
    */
   public static int ID_2131296517 = 2131296517;

   public static int ID_2131296954 = 2131296954;

   public static int ID_2131297168 = 2131297168;

   public static int ID_2131297360 = 2131297360;

   public static int ID_2131297789 = 2131297789;

   public static int ID_2131298223 = 2131298223;

   public static int ID_2131298342 = 2131298342;

   public static int ID_2131296521 = 2131296521;

   public static int ID_2131296956 = 2131296956;

   public static int ID_2131297171 = 2131297171;

   public static int ID_2131297362 = 2131297362;

   public static int ID_2131297790 = 2131297790;

   public static int ID_2131298224 = 2131298224;

   public static int ID_2131298343 = 2131298343;

   /**
    * Each run from the second to the seventh holds 52 values, 26 before the shift and 26 after.
    * Adding the first run's 26 and the eighth run's 13 gives 351.
    */
   public static int ID_2131296522 = 2131296522;

   public static int ID_2131296962 = 2131296962;

   public static int ID_2131297174 = 2131297174;

   public static int ID_2131297368 = 2131297368;

   public static int ID_2131297793 = 2131297793;

   public static int ID_2131298232 = 2131298232;

   public static int ID_2131298344 = 2131298344;

   public static int ID_2131296523 = 2131296523;

   public static int ID_2131296964 = 2131296964;

   public static int ID_2131297175 = 2131297175;

   public static int ID_2131297369 = 2131297369;

   public static int ID_2131297794 = 2131297794;

   public static int ID_2131298233 = 2131298233;

   public static int ID_2131298345 = 2131298345;

   /**
    * In the fourth run, 2131297424 jumps 55 above 2131297369 from the row before.
    */
   public static int ID_2131296525 = 2131296525;

   public static int ID_2131296970 = 2131296970;

   public static int ID_2131297176 = 2131297176;

   public static int ID_2131297424 = 2131297424;

   public static int ID_2131297799 = 2131297799;

   public static int ID_2131298234 = 2131298234;

   public static int ID_2131298346 = 2131298346;

   public static int ID_2131296551 = 2131296551;

   public static int ID_2131296974 = 2131296974;

   public static int ID_2131297180 = 2131297180;

   public static int ID_2131297426 = 2131297426;

   public static int ID_2131297818 = 2131297818;

   public static int ID_2131298235 = 2131298235;

   public static int ID_2131298347 = 2131298347;

   public static int ID_2131296566 = 2131296566;

   public static int ID_2131296975 = 2131296975;

   public static int ID_2131297181 = 2131297181;

   public static int ID_2131297427 = 2131297427;

   public static int ID_2131297823 = 2131297823;

   public static int ID_2131298236 = 2131298236;

   public static int ID_2131298348 = 2131298348;

   /**
    * In the fifth run, 2131297823 to 2131297842 is +19. Two rows later, 2131297845 to 2131297873
    * is +28.
    */
   public static int ID_2131296577 = 2131296577;

   public static int ID_2131296976 = 2131296976;

   public static int ID_2131297184 = 2131297184;

   public static int ID_2131297428 = 2131297428;

   public static int ID_2131297842 = 2131297842;

   public static int ID_2131298237 = 2131298237;

   public static int ID_2131298349 = 2131298349;

   public static int ID_2131296579 = 2131296579;

   public static int ID_2131296981 = 2131296981;

   public static int ID_2131297185 = 2131297185;

   public static int ID_2131297430 = 2131297430;

   public static int ID_2131297845 = 2131297845;

   public static int ID_2131298239 = 2131298239;

   public static int ID_2131298350 = 2131298350;

   public static int ID_2131296582 = 2131296582;

   /**
    * The second run ends in small steps: 2131296981, then 2131297001 (+20), 2131297003, and
    * finally 2131297004 in the last row.
    */
   public static int ID_2131297001 = 2131297001;

   public static int ID_2131297186 = 2131297186;

   public static int ID_2131297431 = 2131297431;

   public static int ID_2131297873 = 2131297873;

   public static int ID_2131298240 = 2131298240;

   public static int ID_2131298353 = 2131298353;

   public static int ID_2131296589 = 2131296589;

   public static int ID_2131297003 = 2131297003;

   public static int ID_2131297187 = 2131297187;

   public static int ID_2131297432 = 2131297432;

   public static int ID_2131297877 = 2131297877;

   public static int ID_2131298242 = 2131298242;

   public static int ID_2131298365 = 2131298365;

   /**
    * In the final row, each value sits just below the first value of the next run. 2131296615 is
    * 17 under 2131296632, 2131297004 is 46 under 2131297050, 2131297188 is 4 under 2131297192, and
    * 2131298246 is 1 under 2131298247. The row's last field, 2131298366, is 1 under 2131298367.
    */
   public static int ID_2131296615 = 2131296615;

   public static int ID_2131297004 = 2131297004;

   public static int ID_2131297188 = 2131297188;

   public static int ID_2131297434 = 2131297434;

   public static int ID_2131297881 = 2131297881;

   public static int ID_2131298246 = 2131298246;

   /**
    * Nothing in the class depends on declaration order, so a new id can go anywhere. A new field
    * should keep its name equal to its value, so that names stay unique and the number in each name
    * still matches what the field starts with.
    */
   public static int ID_2131298366 = 2131298366;

   /**
    * The car_mode fields and those after them copy res.R.id, as the named fields at the top do.
    * Nothing here keeps their values outside the 2131296370 to 2131298416 range, or different from
    * a numbered field.
    */
   public static int car_mode_background = res.R.id.car_mode_background;

   public static int car_mode_background_icon = res.R.id.car_mode_background_icon;

   public static int car_mode_view = res.R.id.car_mode_view;

   public static int container = res.R.id.container;
   /**
    * Names here follow res.R.id exactly, whether camelCase or snake_case (for example letter_view
    * beside recyclerView), so each field can be matched to its source by name.
    */
   public static int settingFragmentContainer = res.R.id.settingFragmentContainer;
   public static int marqueeView = res.R.id.marqueeView;
   public static int adContainer = res.R.id.adContainer;
   public static int settingBackground = res.R.id.settingBackground;
   public static int settingBlurBottom = res.R.id.settingBlurBottom;
   public static int settingToolbar = res.R.id.settingToolbar;
   public static int appBarLayout = res.R.id.appBarLayout;
   public static int giftSwitchView = res.R.id.giftSwitchView;
   public static int actionSettingGift = res.R.id.actionSettingGift;
   public static int libraryToolbar = res.R.id.libraryToolbar;
   public static int fragmentContainer = res.R.id.fragmentContainer;
   public static int playControlBar = res.R.id.playControlBar;
   public static int viewPager = res.R.id.viewPager;
   public static int tabLayout = res.R.id.tabLayout;
   public static int blurImage = res.R.id.blurImage;
   public static int contentLayout = res.R.id.contentLayout;
   public static int adLayout = res.R.id.adLayout;
   public static int blurBottomImage = res.R.id.blurBottomImage;
   public static int detailContainer = res.R.id.detailContainer;
   public static int ringtoneContainer = res.R.id.ringtoneContainer;
   public static int actionGift = res.R.id.actionGift;
   /**
    * Reordering these named fields changes nothing, because each initializer reads only res.R.id
    * and never another field of this class.
    */
   public static int actionSearch = res.R.id.actionSearch;
   public static int actionVisible = res.R.id.actionVisible;
   public static int actionHidden = res.R.id.actionHidden;
   public static int actionOpenTab = res.R.id.actionOpenTab;
   public static int actionOpenPage = res.R.id.actionOpenPage;
   public static int actionBroadcastPage = res.R.id.actionBroadcastPage;
   public static int actionRecordViews = res.R.id.actionRecordViews;
   /**
    * The last group, letter_view to locate, ends the class. Each declaration reads the R.id entry
    * of the same name, which must exist when this class is compiled.
    */
   public static int letter_view = res.R.id.letter_view;
   public static int group = res.R.id.group;
   public static int recyclerView = res.R.id.recyclerView;
   public static int play_all_view = res.R.id.play_all_view;
   public static int count_text = res.R.id.count_text;
   public static int track_progress = res.R.id.track_progress;
   public static int add = res.R.id.add;
   public static int sort = res.R.id.sort;
   public static int locate = res.R.id.locate;
}
