package app.player;

import res.R;

/**
 * View ids of the player's screens, non-final like the other holders of this package.
 */
public abstract class ViewIds {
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
   public static int id_rl_root = R.id.id_rl_root;
   public static int id_lockscreenview = R.id.id_lockscreenview;
   public static int id_ll_bottom = R.id.id_ll_bottom;
   public static int tv_subtitle = R.id.tv_subtitle;
   public static int id_iv_cover = R.id.id_iv_cover;
   public static int id_swip_layout = R.id.id_swip_layout;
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
}
