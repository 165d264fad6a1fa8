/*
 * Gathers string ids into public static int fields. Named fields are copied from res.R.string, and
 * each numbered field's name repeats its literal value. The numbered fields form two ascending
 * runs: a high one from 2131887040 to 2131887756 and a low one from 2131886080 to 2131886972.
 * Their declarations are first separate, then alternate, then separate again. Reading any field
 * initializes the class, so res.R.string is read at that moment too.
 */
package app.player;

import res.R;

/**
 * String ids of the player, non-final like the other holders of this package.
 */
public abstract class StringIds {
   /**
    * These fields copy R.string's values once, at class initialization. A later change to either
    * side leaves the other as it was.
    */
   public static int playModeSequential = R.string.play_mode_sequential;
   public static int playModeRepeatAll = R.string.play_mode_repeat_all;
   public static int playModeRepeatOne = R.string.play_mode_repeat_one;
   public static int playModeShuffle = R.string.play_mode_shuffle;
   public static int noArtists = R.string.library_no_artists;
   public static int noAlbums = R.string.library_no_albums;
   public static int noGenres = R.string.library_no_genres;
   public static int noFolders = R.string.library_no_folders;

   /**
    * Values run from 2131886080 to 2131887756, a span of 1676. They sit between 2131820548, the
    * largest in ResourceIdsJ, and 2131951629, the smallest in ResourceIdsL. The fields are not final,
    * so they cannot serve as switch case labels. Name and value must stay equal to keep names unique
    * and readable as values.
    */
   public static int ID_2131887040 = 2131887040;

   /**
    * From here to 2131887433 the high run ascends in uneven steps, for example +120 from
    * 2131887049 to 2131887169 and then +1 to 2131887170.
    */
   public static int ID_2131887049 = 2131887049;

   public static int ID_2131887169 = 2131887169;

   public static int ID_2131887170 = 2131887170;

   public static int ID_2131887180 = 2131887180;

   public static int ID_2131887181 = 2131887181;

   public static int ID_2131887184 = 2131887184;

   public static int ID_2131887185 = 2131887185;

   public static int ID_2131887188 = 2131887188;

   public static int ID_2131887190 = 2131887190;

   public static int ID_2131887191 = 2131887191;

   public static int ID_2131887204 = 2131887204;

   public static int ID_2131887209 = 2131887209;

   public static int ID_2131887269 = 2131887269;

   public static int ID_2131887270 = 2131887270;

   public static int ID_2131887273 = 2131887273;

   public static int ID_2131887302 = 2131887302;

   public static int ID_2131887315 = 2131887315;

   public static int ID_2131887316 = 2131887316;

   public static int ID_2131887318 = 2131887318;

   public static int ID_2131887319 = 2131887319;

   public static int ID_2131887339 = 2131887339;

   public static int ID_2131887340 = 2131887340;

   public static int ID_2131887345 = 2131887345;

   public static int ID_2131887404 = 2131887404;

   public static int ID_2131887433 = 2131887433;

   /**
    * This is the smallest numbered value in the class, declared after larger ones. From here,
    * declarations alternate between a low run and a high run, so the first field is not the
    * minimum.
    */
   public static int ID_2131886080 = 2131886080;

   /**
    * Alternation starts here. 2131887455 continues the high run after 2131887433, and the next
    * field, 2131886120, continues the low run after 2131886080. Each run stays ascending on its
    * own.
    */
   public static int ID_2131887455 = 2131887455;

   public static int ID_2131886120 = 2131886120;

   public static int ID_2131887477 = 2131887477;

   public static int ID_2131886122 = 2131886122;

   public static int ID_2131887502 = 2131887502;

   public static int ID_2131886124 = 2131886124;

   public static int ID_2131887503 = 2131887503;

   public static int ID_2131886125 = 2131886125;

   public static int ID_2131887504 = 2131887504;

   public static int ID_2131886127 = 2131886127;

   public static int ID_2131887505 = 2131887505;

   public static int ID_2131886129 = 2131886129;

   public static int ID_2131887507 = 2131887507;

   public static int ID_2131886136 = 2131886136;

   public static int ID_2131887508 = 2131887508;

   public static int ID_2131886146 = 2131886146;

   public static int ID_2131887519 = 2131887519;

   public static int ID_2131886148 = 2131886148;

   public static int ID_2131887520 = 2131887520;

   public static int ID_2131886221 = 2131886221;

   public static int ID_2131887521 = 2131887521;

   public static int ID_2131886288 = 2131886288;

   public static int ID_2131887555 = 2131887555;

   public static int ID_2131886374 = 2131886374;

   public static int ID_2131887558 = 2131887558;

   public static int ID_2131886398 = 2131886398;

   public static int ID_2131887593 = 2131887593;

   public static int ID_2131886400 = 2131886400;

   public static int ID_2131887719 = 2131887719;

   public static int ID_2131886602 = 2131886602;

   /**
    * 2131887756 closes the high run, which holds 26 values before the alternation and 16 within
    * it, 42 in all.
    */
   public static int ID_2131887756 = 2131887756;

   /**
    * The low run goes on alone for 10 more fields. With 1 value before the alternation and 15
    * during it, the run holds 26 values and ends at 2131886972. That is 68 below 2131887040, so
    * the two runs never overlap.
    */
   public static int ID_2131886605 = 2131886605;

   public static int ID_2131886616 = 2131886616;

   public static int ID_2131886703 = 2131886703;

   public static int ID_2131886747 = 2131886747;

   public static int ID_2131886759 = 2131886759;

   public static int ID_2131886802 = 2131886802;

   public static int ID_2131886816 = 2131886816;

   public static int ID_2131886829 = 2131886829;

   public static int ID_2131886846 = 2131886846;

   public static int ID_2131886972 = 2131886972;
   /**
    * The named fields again copy res.R.string at class initialization, and nothing ties their
    * values to the numbered runs above.
    */
   public static int lyricsLockedToast = res.R.string.lyrics_locked_toast;

   public static int slideRemovedToast = res.R.string.slide_removed_toast;

   public static int car_mode = res.R.string.car_mode;

   /**
    * The sources here carry names that differ from the fields; for example, noSongPlaying reads
    * queue_no_song_playing.
    */
   public static int noSongPlaying = res.R.string.queue_no_song_playing;

   public static int addToPlaylist = res.R.string.queue_add_to_playlist;

   public static int songActions = res.R.string.queue_song_actions;

   public static int noArtistFound = res.R.string.queue_no_artist_found;

   public static int noAlbumFound = res.R.string.queue_no_album_found;
   public static int settingTitle = res.R.string.setting_title;
   public static int libraryTitle = res.R.string.library_title;
   public static int ringtoneFolderName = res.R.string.ringtone_folder_name;
}
