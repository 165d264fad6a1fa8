/*
 * Answers song, album and artist queries by forwarding them to MusicProvider, and returns an empty
 * list or a new empty model object when the context is null. Play history and recently added songs
 * are rebuilt by loading stored ids from PlayHistoryStore or PlayQueueStore and matching each id
 * against the full list from getPlayQueueAll. The outer static methods only forward to the
 * companion instance.
 */
package app.music;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.history.PlayHistoryStore;
import app.history.entry.PlayHistoryEntry;
import app.image.MusicProvider;
import model.Album;
import model.Artist;
import model.Song;
import app.queue.PlayQueueStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MusicRepository {
    public static final Companion Companion = new Companion(null);

    public static final List<Song> getAllSongs(Context context) {
        return Companion.getAllSongs(context);
    }

    public static final List<Song> getSongsByAlbum(Context context, long albumID) {
        return Companion.getSongsByAlbum(context, albumID);
    }

    public static final List<Album> getAllAlbums(Context context) {
        return Companion.getAllAlbums(context);
    }

    public static final List<Song> getSongsByArtist(Context context, long artistID) {
        return Companion.getSongsByArtist(context, artistID);
    }

    public static final List<Song> searchSongs(Context context, String name) {
        return Companion.searchSongs(context, name);
    }

    public static final List<Song> getSongsByPath(Context context, String path) {
        return Companion.getSongsByPath(context, path);
    }

    public static final List<Song> getRecentSongs(Context context) {
        return Companion.getRecentSongs(context);
    }

    public static final List<Song> getFavoriteSongs(Context context) {
        return Companion.getFavoriteSongs(context);
    }

    public static final List<Song> getPlaylistSongs(Context context, long playlistId) {
        return Companion.getPlaylistSongs(context, playlistId);
    }

    public static final Artist getArtistById(Context context, long artistId) {
        return Companion.getArtistById(context, artistId);
    }

    public static final Album getAlbumById(Context context, long albumId) {
        return Companion.getAlbumById(context, albumId);
    }

    public static final Song getSongById(Context context, long songId) {
        return Companion.getSongById(context, songId);
    }

    public static final List<Song> getPlayQueue(Context context) {
        return Companion.getPlayQueue(context);
    }

    public static final List<Song> getPlayQueueAll(Context context) {
        return Companion.getPlayQueueAll(context);
    }

    public static final List<Song> getPlayHistory(Context context) {
        return Companion.getPlayHistory(context);
    }

    public static final List<Song> getRecentlyAdded(Context context) {
        return Companion.getRecentlyAdded(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context yields a new default Artist, Song or Album rather than null, so callers
         * get an object either way.
         */
        public final Artist getArtistById(Context context, long artistID) {
            return context != null ? MusicProvider.getArtistById(context, artistID) : new Artist();
        }

        public final Song getSongById(Context context, long songId) {
            return context != null ? MusicProvider.getSongById(context, songId) : new Song();
        }

        public final Album getAlbumById(Context context, long albumId) {
            return context != null ? MusicProvider.getAlbumById(context, albumId) : new Album();
        }

        /**
         * Each list query returns a new empty ArrayList for a null context. With a context, the
         * list from MusicProvider is returned unchanged.
         */
        public final List<Song> getAllSongs(Context context) {
            if (context != null) {
                return MusicProvider.getAllSongs(context);
            }
            return new ArrayList();
        }

        public final List<Song> getSongsByAlbum(Context context, long albumID) {
            if (context != null) {
                return MusicProvider.getSongsByAlbum(context, albumID);
            }
            return new ArrayList();
        }

        public final List<Song> getSongsByArtist(Context context, long artistID) {
            if (context != null) {
                return MusicProvider.getSongsByArtist(context, artistID);
            }
            return new ArrayList();
        }

        public final List<Album> getAllAlbums(Context context) {
            if (context != null) {
                return MusicProvider.getAllAlbums(context);
            }
            return new ArrayList();
        }

        /**
         * name is checked before context, so a null name throws even when context is null.
         */
        public final List<Song> searchSongs(Context context, String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            if (context != null) {
                return MusicProvider.searchSongs(context, name);
            }
            return new ArrayList();
        }

        /**
         * As in searchSongs, a null path throws before the context is checked.
         */
        public final List<Song> getSongsByPath(Context context, String path) {
            Intrinsics.checkNotNullParameter(path, "path");
            if (context != null) {
                return MusicProvider.getSongsByPath(context, path);
            }
            return new ArrayList();
        }

        public final List<Song> getRecentSongs(Context context) {
            if (context != null) {
                return MusicProvider.getRecentSongs(context);
            }
            return new ArrayList();
        }

        public final List<Song> getFavoriteSongs(Context context) {
            if (context != null) {
                return MusicProvider.getFavoriteSongs(context);
            }
            return new ArrayList();
        }

        public final List<Song> getPlaylistSongs(Context context, long playlistId) {
            if (context != null) {
                return MusicProvider.getPlaylistSongs(context, playlistId);
            }
            return new ArrayList();
        }

        public final List<Song> getPlayQueue(Context context) {
            if (context != null) {
                return MusicProvider.getPlayQueue(context);
            }
            return new ArrayList();
        }

        /**
         * Supplies the song list that the history and recently added matching below search
         * through.
         */
        public final List<Song> getPlayQueueAll(Context context) {
            if (context != null) {
                return MusicProvider.getPlayQueueAll(context);
            }
            return new ArrayList();
        }

        // Matches the stored history entries against all songs, keeping the history order.
        public final List<Song> getPlayHistory(Context context) {
            if (context != null) {
                // Loaded once and then scanned for every history entry, so the work grows with the
                // number of entries times the number of songs.
                List<Song> playQueueAll = getPlayQueueAll(context);
                ArrayList arrayList = new ArrayList();
                try {
                    PlayHistoryStore playHistoryStore = new PlayHistoryStore(context);
                    // load runs twice, once for the null check and once to read the entries. A
                    // null result leaves the list empty.
                    if (playHistoryStore.load(context) != null) {
                        Iterator<PlayHistoryEntry> it = ((List<PlayHistoryEntry>) playHistoryStore.load(context).getEntries()).iterator();
                        while (it.hasNext()) {
                            PlayHistoryEntry next = it.next();
                            Iterator<Song> it2 = playQueueAll.iterator();
                            while (true) {
                                if (it2.hasNext()) {
                                    Song next2 = it2.next();
                                    // The first song with a matching id is used, and an entry
                                    // whose id matches no song is skipped. For history ids [7, 3,
                                    // 7] and songs with ids 3 and 7, the result is [song 7, song
                                    // 3, song 7], where both song-7 items are the same object.
                                    if (next2.getId() == next.getSongId()) {
                                        // Sets the entry's play time on the Song object from
                                        // getPlayQueueAll itself; no copy is made here.
                                        next2.setPlayedAt(next.getPlayedAt());
                                        arrayList.add(next2);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while loading or matching is printed, and the songs matched so
                    // far are returned. A failure therefore gives a partial or empty list rather
                    // than an error.
                    e.printStackTrace();
                }
                return arrayList;
            }
            // A null context skips reading the store and returns an empty list.
            return new ArrayList();
        }

        // Matches the stored song ids against all songs, keeping the stored order.
        public final List<Song> getRecentlyAdded(Context context) {
            if (context != null) {
                // Uses the same matching scheme as getPlayHistory, but the ids come from the long
                // array stored by PlayQueueStore, and no play time is set.
                List<Song> playQueueAll = getPlayQueueAll(context);
                ArrayList arrayList = new ArrayList();
                try {
                    PlayQueueStore playQueueStore = new PlayQueueStore(context);
                    if (playQueueStore.load(context) != null) {
                        long[] songIds = playQueueStore.load(context).getSongIds();
                        // A missing id array gives an empty result. Ids with no matching song are
                        // dropped, and a repeated id adds the same song again.
                        if (songIds != null) {
                            for (long j : songIds) {
                                Iterator<Song> it = playQueueAll.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        Song next = it.next();
                                        if (next.getId() == j) {
                                            arrayList.add(next);
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // As in getPlayHistory, a failure returns whatever was matched before it.
                    e.printStackTrace();
                }
                return arrayList;
            }
            return new ArrayList();
        }
    }
}
