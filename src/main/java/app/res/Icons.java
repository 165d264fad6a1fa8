/*
 * Holds the pictures for the first two rows, for every later row and for the footer, each
 * replaceable at run time since the fields are not final.
 */
package app.res;

import res.R;

/**
 * The pictures of the playlists page's rows, as non-final statics like the other holders of this
 * package.
 */
public abstract class Icons {
    public static int firstItemImage = R.drawable.playlist_recent;
    public static int secondItemImage = R.drawable.playlist_top;
    public static int defaultItemImage = R.drawable.playlist_default;
    public static int footerIcon = R.drawable.playlist_create;
}
