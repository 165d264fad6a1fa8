package app.music;

import app.image.MusicProvider;
import listener.MusicInfoChangeListener;
import app.player.MusicApplication;

import android.app.Activity;

/**
 * Reads, deletes and edits track info through {@link app.image.MusicProvider}.
 */
public abstract class MusicEditor {

    /** Track-info operations exposed to UI callers. */
    public static final class MusicEditHelper {
        private MusicEditHelper() {
        }

        /**
         * Looks up the display info of a track; the first three entries are
         * used as title, album and artist.
         */
        public final String[] getMusicInfo(long songId,
                                           String songName,
                                           String albumName,
                                           String artistName) {
            // Runs against the application instance rather than a caller's context. Callers read
            // entries 0 to 2, so the result needs at least three.
            MusicApplication app = MusicApplication.getInstance();
            return MusicProvider.queryMusicInfo(app, songId, songName, albumName, artistName);
        }

        public final void deleteMusic(long songId) {
            MusicApplication app = MusicApplication.getInstance();
            // Uses the application instance, so no Activity is needed.
            MusicProvider.deleteMusic(app, songId);
        }

        public final void editMusicInfo(Activity activity, long songId,
                                        String oldTitle,
                                        String newTitle,
                                        String newAlbum,
                                        String newArtist,
                                        MusicInfoChangeListener changeMusicInfoListener) {
            // This one takes the caller's activity, and the change listener is handed through as
            // is.
            MusicProvider.updateMusicInfo(activity, songId, oldTitle, newTitle, newAlbum, newArtist,
                    changeMusicInfoListener);
        }
    }

    public static final MusicEditHelper helper = new MusicEditHelper();
}
