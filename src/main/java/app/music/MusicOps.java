/*
 * Wraps MusicProvider artwork lookups and deletions in one shared MusicArtHelper instance, and the
 * static MusicOps methods forward to it. Each query and the delete that pairs with it pass the
 * same trailing integer (0, 2 or 3) to MusicProvider. Setting art instead goes through
 * PlaybackManager.
 */
package app.music;

import app.image.MusicProvider;
import mode.PlayMode;
import model.Song;
import playback.PlaybackManager;

import android.content.Context;

/**
 * Album and track artwork helpers for {@link Song}s, backed by
 * {@link app.image.MusicProvider}. Most methods return {@code null} or do
 * nothing when the {@link Context} is null.
 */
public abstract class MusicOps {

    /** Per-track and per-album artwork lookups, deletions and overrides. */
    public static final class MusicArtHelper {
        private MusicArtHelper() {
        }

        /**
         * Passes the song id and album id with 0, the same value deleteMusicArt removes with.
         * music is read only when context is non-null.
         */
        public final String getMusicArtPath(Context context, Song music) {
            return context != null ? MusicProvider.queryArtPath(context,
                    music.getId(), music.getAlbumId(), 0) : null;
        }

        /**
         * Uses 2, the value deleteAlbumArtUri also passes.
         */
        public final String getAlbumArtUri(Context context, long albumId) {
            return context != null ? MusicProvider.queryAlbumArtUri(context, albumId, 2) : null;
        }

        /**
         * Passes albumId in both id slots with 3, the value deleteAlbumArt also passes.
         */
        public final String getAlbumArt(Context context, long albumId) {
            return context != null ? MusicProvider.queryArtPath(context, albumId, albumId, 3) : null;
        }

        public final void deleteMusicArt(Context context, Song music) {
            // Also guards against a null song, which getMusicArtPath does not.
            if (context != null && music != null) {
                MusicProvider.deleteArt(context, music.getId(), 0);
            }
        }

        /**
         * Same query as getMusicArtPath, built from raw ids so callers without a Song can use it.
         */
        public final String getArtworkPath(Context context, long songId, long albumId) {
            return context != null ? MusicProvider.queryArtPath(context, songId, albumId, 0) : null;
        }

        public final void deleteAlbumArtUri(Context context, long albumId) {
            if (context != null) {
                MusicProvider.deleteArt(context, albumId, 2);
            }
        }

        public final void deleteAlbumArt(Context context, long albumId) {
            if (context != null) {
                MusicProvider.deleteArt(context, albumId, 3);
            }
        }

        /**
         * Has no context check. It turns MusicProvider.ART_SONG into a PlayMode and updates the
         * song's stored URI through PlaybackManager.
         */
        public final void setArt(Context context, Song music, String uriOrUrl) {
            PlaybackManager
                    .getInstance(context)
                    .updateUri(PlayMode.Companion.fromInt(MusicProvider.ART_SONG),
                            music.getId(), uriOrUrl);
        }
    }

    public static final MusicArtHelper helper = new MusicArtHelper();

    /**
     * Forwards id to getAlbumArtUri, so the result is null when context is null.
     */
    public static final String getMusicName(Context context, long id) {
        return helper.getAlbumArtUri(context, id);
    }

    /** Removes the song's own cover. */
    public static final void deleteCover(Context context, Song music) {
        helper.deleteMusicArt(context, music);
    }

    public static final void setMusicUri(Context context, Song music, String u) {
        helper.setArt(context, music, u);
    }
}
