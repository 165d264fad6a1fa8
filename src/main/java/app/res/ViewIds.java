package app.res;

/**
 * These are non-final statics, so each read sees the current value and nothing is inlined into
 * callers.
 */
public abstract class ViewIds {
    public static int VIEW_ID_01 = 2131296313;
    public static int VIEW_ID_02 = 2131296314;
    public static int VIEW_ID_03 = 2131296315;
    public static int VIEW_ID_04 = 2131296316;
    public static int VIEW_ID_05 = 2131296317;
    public static int VIEW_ID_06 = 2131296318;
    public static int VIEW_ID_07 = 2131296319;
    /**
     * The ids do not form one run. 01 to 07 and 20 to 45 are consecutive, but 08 to 19 sit in a
     * separate range with one value skipped between 16 and 17. No id can be derived from a
     * neighbour by adding an offset.
     */
    public static int VIEW_ID_08 = 2131298000;
    public static int VIEW_ID_09 = 2131298001;
    public static int VIEW_ID_10 = 2131298002;
    public static int VIEW_ID_11 = 2131298003;
    public static int VIEW_ID_12 = 2131298004;
    public static int VIEW_ID_13 = 2131298005;
    public static int VIEW_ID_14 = 2131298006;
    public static int VIEW_ID_15 = 2131298007;
    public static int VIEW_ID_16 = 2131298008;
    public static int VIEW_ID_17 = 2131298010;
    public static int VIEW_ID_18 = 2131298011;
    public static int VIEW_ID_19 = 2131298012;
    public static int VIEW_ID_20 = 2131296287;
    public static int VIEW_ID_21 = 2131296288;
    public static int VIEW_ID_22 = 2131296289;
    public static int VIEW_ID_23 = 2131296290;
    public static int VIEW_ID_24 = 2131296291;
    public static int VIEW_ID_25 = 2131296292;
    public static int VIEW_ID_26 = 2131296293;
    public static int VIEW_ID_27 = 2131296294;
    public static int VIEW_ID_28 = 2131296295;
    public static int VIEW_ID_29 = 2131296296;
    public static int VIEW_ID_30 = 2131296297;
    public static int VIEW_ID_31 = 2131296298;
    public static int VIEW_ID_32 = 2131296299;

    public static int VIEW_ID_33 = 2131296300;

    public static int VIEW_ID_34 = 2131296301;

    public static int VIEW_ID_35 = 2131296302;

    public static int VIEW_ID_36 = 2131296303;

    public static int VIEW_ID_37 = 2131296304;

    public static int VIEW_ID_38 = 2131296305;

    public static int VIEW_ID_39 = 2131296306;
    public static int VIEW_ID_40 = 2131296307;
    public static int VIEW_ID_41 = 2131296308;
    public static int VIEW_ID_42 = 2131296309;
    public static int VIEW_ID_43 = 2131296310;

    public static int VIEW_ID_44 = 2131296311;

    public static int VIEW_ID_45 = 2131296312;
    public static int recyclerView = res.R.id.recyclerView;
    public static int appBarLayout = res.R.id.appBarLayout;
    public static int equalizerLayout = res.R.id.equalizerLayout;
    public static int bassBoostLayout = res.R.id.bassBoostLayout;
    public static int seekBarLayout = res.R.id.seekBarLayout;
    public static int playerControlsLayout = res.R.id.playerControlsLayout;
    public static int bottomPanelLayout = res.R.id.bottomPanelLayout;
    public static int miniPlayerLayout = res.R.id.miniPlayerLayout;
    public static int statusLayout = res.R.id.statusLayout;
    public static int visualizerLayout = res.R.id.visualizerLayout;
    public static int drawerLayout = res.R.id.drawerLayout;
    public static int fragmentContainer = res.R.id.fragmentContainer;
    public static int frameContainer = res.R.id.frameContainer;
    public static int menuIcon = res.R.id.menuIcon;
    public static int mainTitleText = res.R.id.mainTitleText;
    public static int searchIcon = res.R.id.searchIcon;
    public static int subtitleText = res.R.id.subtitleText;
    public static int shuffleIcon = res.R.id.shuffleIcon;
    public static int repeatIcon = res.R.id.repeatIcon;
    public static int iconAnimation = res.R.id.iconAnimation;
    public static int contentLayout = res.R.id.contentLayout;
    public static int navigationView = res.R.id.navigationView;
    public static int permissionView = res.R.id.permissionView;
    public static int loadingAnimation = res.R.id.loadingAnimation;
    public static int progressAnimation = res.R.id.progressAnimation;
    public static int effectAnimation = res.R.id.effectAnimation;
    public static int sttSlideView = res.R.id.sttSlideView;
    public static int sttZaloScrollView = res.R.id.sttZaloScrollView;
    public static int marqueeView = res.R.id.marqueeView;
    public static int toolbarLayout = res.R.id.toolbarLayout;
    public static int toolbar = res.R.id.toolbar;
    public static int titleLabel = res.R.id.titleLabel;
    public static int albumLabel = res.R.id.albumLabel;
    public static int artistLabel = res.R.id.artistLabel;
    public static int viewPager = res.R.id.viewPager;
    public static int categoryList = res.R.id.categoryList;
    public static int songList = res.R.id.songList;
    public static int clearPlaylist = res.R.id.clearPlaylist;
    public static int songCount = res.R.id.songCount;
    public static int categoryDivider = res.R.id.categoryDivider;
    public static int layoutPlayBottom = res.R.id.layoutPlayBottom;
    public static int tabLayout = res.R.id.tabLayout;
    public static int detailContainer = res.R.id.detailContainer;
    public static int container = res.R.id.container;
    public static int header = res.R.id.header;
    public static int back = res.R.id.back;
    public static int title = res.R.id.title;
    public static int more = res.R.id.more;
    public static int footer = res.R.id.footer;
    public static int mainContainer = res.R.id.detailContainer;
    public static int playAllRadio = res.R.id.playAllRadio;
    public static int selectAllIcon = res.R.id.selectAllIcon;
    public static int backIcon = res.R.id.backIcon;
    public static int addAltRadio = res.R.id.addAltRadio;
    public static int addRadio = res.R.id.addRadio;
    public static int deleteRadio = res.R.id.deleteRadio;
    public static int removeRadio = res.R.id.removeRadio;
    public static int playlistedit_adsContainer = res.R.id.playlistedit_adsContainer;
    public static int bottomLayout = res.R.id.bottomLayout;
    public static int editRecyclerView = res.R.id.editRecyclerView;
    public static int selectedCountText = res.R.id.selectedCountText;
    public static int progressBar = res.R.id.progressBar;
    public static int coverView = res.R.id.coverView;
    public static int bottomBar = res.R.id.bottomBar;
    public static int favoriteIcon = res.R.id.favoriteIcon;
}
