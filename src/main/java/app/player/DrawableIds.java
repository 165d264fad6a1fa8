/*
 * Holds drawable resource ids as public static non-final int fields, so other classes read the
 * current value at run time and any code can reassign one. MusicApplication uses iconKeep as its
 * default style, iconPause from getPlayPauseIcon and iconFolder as its initial title resource.
 */
package app.player;

public abstract class DrawableIds {
   /**
    * Most icons come in pairs, a base field and a Dark field, though iconAlbum's partner is
    * iconAlbumSmall; in every pair in this run the base value is lower than its partner's.
    */
   public static int iconAlbum = 2131231660;
   public static int iconAlbumSmall = 2131232034;
   public static int iconBack = 2131231669;
   public static int iconBackDark = 2131232035;
   public static int iconCover = 2131231670;
   public static int iconCoverDark = 2131232036;
   public static int iconDelete = 2131231671;
   public static int iconDeleteDark = 2131232037;
   public static int iconEqualizer = 2131231672;
   public static int iconEqualizerDark = 2131232038;
   public static int iconFavorite = 2131231677;
   public static int iconFavoriteDark = 2131232045;
   public static int iconGrid = 2131231678;
   public static int iconGridDark = 2131232053;
   public static int iconHeart = 2131231686;
   public static int iconHeartDark = 2131232056;
   public static int iconInfo = 2131231687;
   public static int iconInfoDark = 2131232057;
   public static int iconJump = 2131231688;
   public static int iconJumpDark = 2131232058;
   public static int iconKeep = 2131231772;
   public static int iconKeepDark = 2131232059;
   public static int iconList = 2131231773;
   public static int iconListDark = 2131232162;
   public static int iconMenu = 2131231774;
   public static int iconMenuDark = 2131232239;
   public static int iconNext = 2131231776;
   public static int iconNextDark = 2131232240;
   /**
    * iconOrder through iconZoomIn have no partner field; their values rise by one each time, with
    * a single jump between iconTimer and iconUpload.
    */
   public static int iconOrder = 2131231777;
   public static int iconPause = 2131231778;
   public static int iconQueue = 2131231779;
   public static int iconRepeat = 2131231780;
   public static int iconShuffle = 2131231781;
   public static int iconTimer = 2131231782;
   public static int iconUpload = 2131231799;
   public static int iconVolume = 2131231800;
   public static int iconWave = 2131231801;
   public static int iconExit = 2131231802;
   public static int iconLyric = 2131231803;
   public static int iconZoomIn = 2131231804;
   /**
    * From here each base icon again has a Dark partner with a larger value; the base values
    * ascend, and the Dark values ascend from iconAddDark, one above iconZoomIn, to iconZipDark.
    */
   public static int iconAdd = 2131230868;
   public static int iconAddDark = 2131231805;
   public static int iconBell = 2131230911;
   public static int iconBellDark = 2131231806;
   public static int iconClose = 2131230920;
   public static int iconCloseDark = 2131231808;
   public static int iconDownload = 2131230937;
   public static int iconDownloadDark = 2131231809;
   public static int iconEdit = 2131230945;
   public static int iconEditDark = 2131231810;
   public static int iconFolder = 2131230981;
   public static int iconFolderDark = 2131231811;
   public static int iconGear = 2131230992;
   public static int iconGearDark = 2131231812;
   public static int iconHome = 2131231189;
   public static int iconHomeDark = 2131231814;
   public static int iconImage = 2131231190;
   public static int iconImageDark = 2131231815;
   public static int iconJoin = 2131231193;
   public static int iconJoinDark = 2131231816;
   public static int iconKey = 2131231194;
   public static int iconKeyDark = 2131231817;
   public static int iconLock = 2131231196;
   public static int iconLockDark = 2131231818;
   public static int iconMic = 2131231198;
   public static int iconMicDark = 2131231819;
   public static int iconNote = 2131231208;
   public static int iconNoteDark = 2131231820;
   public static int iconOpen = 2131231240;
   public static int iconOpenDark = 2131231821;
   public static int iconPlay = 2131231276;
   public static int iconPlayDark = 2131231822;
   public static int iconSearch = 2131231277;
   public static int iconSearchDark = 2131231823;
   public static int iconRotate = 2131231278;
   public static int iconRotateDark = 2131231825;
   public static int iconStar = 2131231279;
   public static int iconStarDark = 2131231826;
   public static int iconTrash = 2131231283;
   public static int iconTrashDark = 2131231827;
   public static int iconUser = 2131231289;
   public static int iconUserDark = 2131231828;
   public static int iconVideo = 2131231290;
   public static int iconVideoDark = 2131231829;
   public static int iconWifi = 2131231291;
   public static int iconWifiDark = 2131231830;
   public static int iconCross = 2131231321;
   public static int iconCrossDark = 2131231851;
   public static int iconYes = 2131231575;
   public static int iconYesDark = 2131231852;
   public static int iconZip = 2131231658;
   public static int iconZipDark = 2131231969;
   /**
    * The last two take their values from res.R.drawable rather than literals and are the only
    * snake_case names here.
    */
   public static int ic_select_all = res.R.drawable.operating_select_all;
   public static int ic_select_none = res.R.drawable.operating_select_none;
}
