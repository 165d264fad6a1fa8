package app.player;

import res.R;

/**
 * String ids of the player, non-final like the other holders of this package.
 */
public abstract class StringIds {
   public static int playModeSequential = R.string.play_mode_sequential;
   public static int playModeRepeatAll = R.string.play_mode_repeat_all;
   public static int playModeRepeatOne = R.string.play_mode_repeat_one;
   public static int playModeShuffle = R.string.play_mode_shuffle;
   public static int noArtists = R.string.library_no_artists;
   public static int noAlbums = R.string.library_no_albums;
   public static int noGenres = R.string.library_no_genres;
   public static int noFolders = R.string.library_no_folders;
}
