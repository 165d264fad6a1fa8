package app.music;

import logging.AppLog;
import model.Song;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a {@code content}, {@code file} or {@code http} URI handed in via an
 * {@code Intent} into the matching {@link Song}s from MediaStore, then hands
 * them to the listener.
 *
 * <p>Resolution talks to {@code MediaStore}, so it's done on a background
 * thread, and the listener is called on that thread. {@link #release()}
 * interrupts any in-flight resolution.
 */
public final class IntentMusicLoader {

    /** Receives the tracks found for the URI; only called when at least one was found. */
    public interface IdentifyListener {
        void onIdentifyPlay(List<Song> music);
    }

    /** Builds a {@link Bundle} holding the URI of a supported VIEW {@code Intent}, or {@code null}. */
    public static final class BundleFactory {
        private BundleFactory() {
        }

        /**
         * Returns null unless the intent is a VIEW with a data URI whose scheme is exactly
         * "content", "file" or "http"; the comparison is case-sensitive and no other scheme is
         * accepted.
         */
        public final Bundle fromIntent(Intent intent) {
            Uri data;
            if (intent == null || (data = intent.getData()) == null
                    || !"android.intent.action.VIEW".equals(intent.getAction())) {
                return null;
            }
            String scheme = intent.getScheme();
            boolean supported = "content".equals(scheme)
                    || "file".equals(scheme)
                    || "http".equals(scheme);
            if (!supported) {
                return null;
            }
            Bundle bundle = new Bundle();
            // Stores the URI's string form; resolveAndIdentify parses it back from this same key,
            // so both places must keep the key in step.
            bundle.putString("bundle_intent_music_key", String.valueOf(data));
            return bundle;
        }
    }

    public static final BundleFactory Companion = new BundleFactory();

    private IdentifyListener listener;

    private Thread worker;

    private Bundle extras;

    public IntentMusicLoader(IdentifyListener listener) {
        this.listener = listener;
    }

    public final void release() {
        Thread t = worker;
        // Only the most recent worker is tracked, and a thread already interrupted is not
        // interrupted again.
        if (t != null && !t.isInterrupted()) {
            t.interrupt();
        }
        // Clears the bundle field only; the worker reference is kept.
        extras = null;
    }

    /**
     * Resolves {@code extras}'s URI on a background thread and returns the
     * matching tracks via the {@link IdentifyListener}. Any previously in-flight
     * resolution is interrupted first.
     */
    public final void start(Context ctx,
                            final Bundle extras) {
        Thread t = worker;
        if (t != null && !t.isInterrupted()) {
            t.interrupt();
        }
        // The lambda captures the extras parameter, not the field, so setBundle has no effect on a
        // resolution already started.
        worker = new Thread(() -> resolveAndIdentify(extras, ctx, this));
        worker.start();
    }

    /** Resolves the bundle's URI to an absolute file path, then asks MediaStore for the matching rows. */
    private static final void resolveAndIdentify(Bundle extras,
                                                 Context ctx,
                                                 IntentMusicLoader loader) {
        Uri uri;
        String path;
        if (extras != null) {
            try {
                uri = Uri.parse(extras.getString("bundle_intent_music_key"));
                // For content URIs, only the _data column of the first row is read.
                if (TextUtils.equals(uri.getScheme(), "content")) {
                    Cursor cursor = null;
                    try {
                        ContentResolver resolver = ctx != null ? ctx.getContentResolver() : null;
                        cursor = resolver != null ? resolver.query(uri,
                                new String[]{"_data"}, null, null, null) : null;
                        // Stays null when there is no resolver, no cursor, no row or no _data
                        // column, and the /external_files mapping below then gets a chance.
                        path = null;
                        if (cursor != null && !cursor.isClosed()) {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex("_data");
                                path = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                            }
                        }
                    } catch (Exception e) {
                        // A failed query is logged and leaves path null, so the fallback below
                        // still runs.
                        AppLog.recordException(e);
                        e.printStackTrace();
                        path = null;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // Any scheme other than content or file, such as http, gives no path here.
                    path = TextUtils.equals(uri.getScheme(), "file") ? uri.getPath() : null;
                }
                // URI paths starting with "/external_files" are mapped onto external storage.
                if (path == null) {
                    String uriPath = uri.getPath();
                    if (uriPath != null && uriPath.startsWith("/external_files")) {
                        String fullPath = uri.getPath();
                        String replaced = null;
                        if (fullPath != null) {
                            String extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            // replace swaps every occurrence, not just the prefix. For example,
                            // "/external_files/Music/a.mp3" with storage at "/storage/emulated/0"
                            // becomes "/storage/emulated/0/Music/a.mp3".
                            replaced = fullPath.replace("/external_files", extPath);
                        }
                        path = replaced;
                    }
                }
                loader.identifyByPath(ctx, path);
            } catch (Exception e2) {
                // Any failure here, including a missing key in the bundle, is logged and the
                // listener is not called.
                AppLog.recordException(e2);
                e2.printStackTrace();
            }
        }
    }

    /** Looks up the MediaStore track rows stored at the given absolute file path. */
    private final void identifyByPath(Context ctx, String path) {
        String selection = "_data=?";
        // A null path becomes the literal text "null" in the selection argument.
        String[] selectionArgs = new String[]{String.valueOf(path)};
        Cursor cursor = null;
        try {
            ContentResolver resolver = ctx != null ? ctx.getContentResolver() : null;
            // Only external audio is searched. A missing column makes getColumnIndexOrThrow throw,
            // which is caught and logged below.
            cursor = resolver != null ? resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "title", "artist", "album", "duration", "track",
                            "artist_id", "album_id", "_data"}, selection, selectionArgs, null) : null;
            if (cursor != null) {
                int count = cursor.getCount();
                List<Song> picked = new ArrayList<>();
                int i = 0;
                while (i < count) {
                    // The cursor starts before the first row, so each pass advances once and the
                    // loop runs exactly count times.
                    cursor.moveToNext();
                    Song track = new Song();
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    String mediaTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String mediaArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                    String mediaAlbum = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                    // Title, album and artist come from getMusicInfo rather than MediaStore.
                    // Arguments go in as title, album, artist, and results are read back in that
                    // same order.
                    String[] info = MusicEditor.helper.getMusicInfo(
                            id, mediaTitle, mediaAlbum, mediaArtist);
                    String resolvedTitle = info[0];
                    String resolvedAlbum = info[1];
                    String resolvedArtist = info[2];
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                    long artistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
                    long albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    track.setId(id);
                    track.setArtistId(artistId);
                    track.setAlbumId(albumId);
                    track.setDuration(duration);
                    track.setTitle(resolvedTitle);
                    track.setArtist(resolvedArtist);
                    track.setPath(filePath);
                    track.setAlbum(resolvedAlbum);
                    track.setPath(filePath);
                    picked.add(track);
                    i++;
                }
                // An empty match never reaches the listener. When it is called, it runs on the
                // worker thread.
                // A worker that release() or a newer start() interrupted reports nothing.
                if (picked.size() > 0 && !Thread.currentThread().isInterrupted()) {
                    IdentifyListener identifyListener = listener;
                    if (identifyListener != null) {
                        identifyListener.onIdentifyPlay(picked);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.recordException(e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final Bundle getBundle() {
        return extras;
    }

    public final void setBundle(Bundle bundle) {
        extras = bundle;
    }
}
