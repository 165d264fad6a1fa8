package app.res;

import res.R;

/**
 * Layout ids, as non-final statics like the other holders of this package.
 */
public abstract class LayoutIds {
    public static int recyclerFrame = R.layout.recycler_frame;
    public static int mainScreen = R.layout.main_screen;
    public static int dialogPlaylist = R.layout.dialog_playlist;
    public static int fragmentMainLibrary = R.layout.fragment_main_library;
    public static int libraryDetail = R.layout.library_detail;
    public static int fragment_dialog_music_operating = R.layout.fragment_dialog_music_operating;
}
