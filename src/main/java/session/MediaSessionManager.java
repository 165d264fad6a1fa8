/*
 * Wraps one MediaSessionCompat and one notification under this object's lock, so service threads
 * and the main thread see the same session, metadata and state. updateSession fills in the song
 * and activates the session, updateState and setPlaybackState publish the play state, and both
 * paths rebuild the notification from the latest metadata and state. Session callbacks and
 * notification buttons both end in the Callback, and the play or pause button picks its direction
 * from the last published state. clearSession, release and detach undo this in growing steps, and
 * the static flags let other code check the session without an instance.
 */
package session;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import java.io.InputStream;

import callback.CompletionCallback;

import logging.AppLog;

import model.Song;

import res.R;

/**
 * The player's media session and its playback notification. Media buttons, Bluetooth and car
 * controls, the system's media controls and the notification's buttons all reach the service
 * through Callback. The notification shows the current song with previous, play or pause, next,
 * favourite and desktop-lyrics buttons; when the context is a service it keeps that service in
 * the foreground. The session is made again on the next update after release.
 */
public class MediaSessionManager {
    /**
     * The service's answers to the session's controls.
     */
    public interface Callback {
        /**
         * Session callbacks run on mainHandler, and the button receiver is registered without a
         * handler, so all of these arrive on the main thread.
         */
        void blue_play();

        void blue_pause();

        void blue_next();

        void blue_previous();

        void blue_onSeekTo(long position);

        void blue_setPlaybackSpeed(float speed);

        void blue_changeFavorite();

        void blue_createLyricsWindow();

        /**
         * The song the session and the notification describe, or null.
         */
        Song getCurrentMusic();
    }

    /**
     * Session extra: the player's audio session id, for controllers that add effects or draw it.
     */
    public static final String EXTRA_AUDIO_SESSION_ID = "audio_session_id";
    /**
     * Used both as the custom action names in the state and as the names that onCustomAction
     * matches.
     */
    public static final String ACTION_FAVORITE = "favorite";
    public static final String ACTION_LYRICS = "lyrics";

    private static final String TAG = "MusicSession";
    private static final String CHANNEL_ID = "music_playback";
    /**
     * One id serves startForeground, notify and cancel, so each post replaces the single
     * notification.
     */
    private static final int NOTIFICATION_ID = 0x6d75;
    private static final String EXTRA_BUTTON = "button";
    /**
     * Button codes travel as the EXTRA_BUTTON extra and also serve as PendingIntent request codes.
     */
    private static final int BUTTON_PREVIOUS = 0;
    private static final int BUTTON_PLAY_PAUSE = 1;
    private static final int BUTTON_NEXT = 2;
    private static final int BUTTON_FAVORITE = 3;
    private static final int BUTTON_LYRICS = 4;

    /**
     * Static and volatile, so isEnabled and isEnabledNow read the latest values from any thread;
     * every instance writes the same pair.
     */
    private static volatile boolean sessionAlive;
    private static volatile boolean sessionActive;

    private final Context context;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Prefixed with the package, so the receiver's filter only matches this app's button
     * broadcasts.
     */
    private final String buttonAction;
    private MediaSessionCompat session;
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat state;
    /**
     * Lets setPlaybackState refresh the notification only while one is on screen.
     */
    private boolean notificationShown;
    /**
     * Once detach sets this, updates stop touching the session and the notification, and the
     * receiver is never unregistered twice.
     */
    private boolean detached;

    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            callback.blue_play();
        }

        @Override
        public void onPause() {
            callback.blue_pause();
        }

        @Override
        public void onStop() {
            // A stop from a controller is answered as a pause.
            callback.blue_pause();
        }

        @Override
        public void onSkipToNext() {
            callback.blue_next();
        }

        @Override
        public void onSkipToPrevious() {
            callback.blue_previous();
        }

        @Override
        public void onSeekTo(long pos) {
            callback.blue_onSeekTo(pos);
        }

        @Override
        public void onSetPlaybackSpeed(float speed) {
            callback.blue_setPlaybackSpeed(speed);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Action names other than these two are ignored.
            if (ACTION_FAVORITE.equals(action)) {
                callback.blue_changeFavorite();
            } else if (ACTION_LYRICS.equals(action)) {
                callback.blue_createLyricsWindow();
            }
        }
    };

    private final BroadcastReceiver buttonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // An intent without the extra gives -1, which matches no case and is ignored.
            switch (intent.getIntExtra(EXTRA_BUTTON, -1)) {
                case BUTTON_PREVIOUS:
                    callback.blue_previous();
                    break;
                case BUTTON_PLAY_PAUSE:
                    // The toggle follows the last published state: STATE_PLAYING pauses, and any
                    // other state or no state plays.
                    if (isPlaying()) {
                        callback.blue_pause();
                    } else {
                        callback.blue_play();
                    }
                    break;
                case BUTTON_NEXT:
                    callback.blue_next();
                    break;
                case BUTTON_FAVORITE:
                    callback.blue_changeFavorite();
                    break;
                case BUTTON_LYRICS:
                    callback.blue_createLyricsWindow();
                    break;
            }
        }
    };

    /**
     * Made on the main thread. A MediaBrowserServiceCompat context gets the session's token.
     */
    public MediaSessionManager(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.buttonAction = context.getPackageName() + ".session.BUTTON";
        // The session must exist before its token can be handed to a MediaBrowserServiceCompat.
        createSession();
        if (context instanceof MediaBrowserServiceCompat) {
            ((MediaBrowserServiceCompat) context).setSessionToken(session.getSessionToken());
        }
        // The receiver is not exported; the notification's PendingIntents are sent as this app, so
        // they still reach it.
        ContextCompat.registerReceiver(context, buttonReceiver, new IntentFilter(buttonAction), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Whether a media session exists, made and not yet released.
     */
    public static boolean isEnabled() {
        return sessionAlive;
    }

    /**
     * Whether the media session exists and is active, that is it describes a song.
     */
    public static boolean isEnabledNow() {
        return sessionAlive && sessionActive;
    }

    /**
     * Describes the current song on the session (title, artist, album, duration and the album's
     * cover, read through appContext) and shows the notification, then tells completion on the
     * main thread. Safe off the main thread. With no current song only completion is told.
     */
    public void updateSession(Context appContext, long audioSessionId, CompletionCallback completion) {
        Song song = callback.getCurrentMusic();
        // The cover is read before the lock is taken, so slow content-resolver I/O does not block
        // the other synchronized calls.
        Bitmap cover = song == null ? null : loadCover(appContext, song.getAlbumId());
        synchronized (this) {
            if (!detached) {
                // After release, the session is rebuilt here, with its callback, before it is
                // used.
                if (session == null) {
                    createSession();
                }
                // The audio session id is set on every call, even when no song is current.
                Bundle extras = new Bundle();
                extras.putLong(EXTRA_AUDIO_SESSION_ID, audioSessionId);
                session.setExtras(extras);
                if (song != null) {
                    metadata = new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(song.getId()))
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbum())
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration())
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover)
                            .build();
                    session.setMetadata(metadata);
                    // The session is only activated with a song; with none, the earlier metadata
                    // and notification stay as they were.
                    session.setActive(true);
                    sessionActive = true;
                    postNotification();
                }
            }
        }
        if (completion != null) {
            // Completion is posted even when nothing was described or after detach.
            mainHandler.post(completion::onComplete);
        }
    }

    /**
     * Publishes a playback state, with the favourite and lyrics actions added, and shows the
     * notification. null forgets the state, as after release, and shows nothing.
     */
    public synchronized void updateState(PlaybackStateCompat.Builder builder) {
        // A null builder only clears the stored state, so isPlaying turns false; the session and
        // the notification keep what they last showed.
        if (builder == null) {
            state = null;
            return;
        }
        publishState(builder);
        postNotification();
    }

    /**
     * Publishes a playback state, with the favourite and lyrics actions added; a notification
     * already showing follows it.
     */
    public synchronized void setPlaybackState(PlaybackStateCompat.Builder builder) {
        publishState(builder);
        if (notificationShown) {
            postNotification();
        }
    }

    /**
     * Puts a line under the song for displays that read the session, such as a car's: title and
     * artist as the display title and subtitle, text as the description.
     */
    public synchronized void showLyric(String text, String title, String artist) {
        if (session == null || metadata == null) {
            return;
        }
        // Copying the old metadata keeps the title, artist, duration and cover while the three
        // display fields are replaced.
        metadata = new MediaMetadataCompat.Builder(metadata)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, text)
                .build();
        session.setMetadata(metadata);
    }

    /**
     * Posts the notification again, as when the system has dropped the foreground state.
     */
    public synchronized void refresh() {
        postNotification();
    }

    /**
     * Releases the session; the next updateSession makes a new one.
     */
    public synchronized void release() {
        // release leaves the notification as it is; postNotification does nothing until a new
        // session exists.
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
        sessionAlive = false;
        sessionActive = false;
    }

    /**
     * Drops the song from the session, makes it inactive and removes the notification.
     */
    public synchronized void clearSession() {
        metadata = null;
        if (session != null) {
            // Null metadata also stops postNotification and showLyric until updateSession
            // describes a song again.
            session.setMetadata(null);
            session.setActive(false);
        }
        sessionActive = false;
        removeNotification();
    }

    /**
     * For good: removes the notification, takes service out of the foreground, stops listening to
     * the notification's buttons and releases the session. Later updates do nothing.
     */
    public synchronized void detach(Service service) {
        // clearSession runs first, while the session still exists, so its metadata and active flag
        // are reset before release.
        clearSession();
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so only the first detach calls it.
        if (!detached) {
            context.unregisterReceiver(buttonReceiver);
        }
        detached = true;
        release();
    }

    private void createSession() {
        session = new MediaSessionCompat(context, TAG);
        // Callbacks are delivered on mainHandler, whatever thread builds the session.
        session.setCallback(sessionCallback, mainHandler);
        sessionAlive = true;
    }

    /**
     * Synchronized because the button receiver calls it from outside the other locked methods.
     */
    private synchronized boolean isPlaying() {
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private void publishState(PlaybackStateCompat.Builder builder) {
        // Both custom actions are added on every publish, so each builder passed in carries them.
        builder.addCustomAction(ACTION_FAVORITE, context.getString(R.string.engine_favorite), android.R.drawable.btn_star);
        builder.addCustomAction(ACTION_LYRICS, context.getString(R.string.engine_lyrics), android.R.drawable.ic_menu_view);
        // The built state is kept even with no session, so the notification and the play or pause
        // toggle still follow it.
        state = builder.build();
        if (session != null) {
            session.setPlaybackState(state);
        }
    }

    /**
     * In the foreground when the context is a service that may go there, else as a plain
     * notification. Nothing while no song is described.
     */
    private void postNotification() {
        if (detached || session == null || metadata == null) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating a channel whose id already exists makes no second one, so each post first makes
        // sure the channel exists.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.engine_channel_playback))
                .build());
        Notification notification = buildNotification();
        notificationShown = true;
        // Entering the foreground also shows the notification; if the system refuses, the plain
        // notify below runs instead.
        if (context instanceof Service) {
            try {
                ((Service) context).startForeground(NOTIFICATION_ID, notification);
                return;
            } catch (RuntimeException e) {
                // From Android 12 a service in the background may not enter the foreground.
                AppLog.error(e);
            }
        }
        try {
            manager.notify(NOTIFICATION_ID, notification);
        } catch (SecurityException e) {
            AppLog.error(e);
        }
    }

    private void removeNotification() {
        // stopForeground with REMOVE drops a foreground notification, and cancel removes one
        // posted by notify.
        if (context instanceof Service) {
            ServiceCompat.stopForeground((Service) context, ServiceCompat.STOP_FOREGROUND_REMOVE);
        }
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        notificationShown = false;
    }

    private Notification buildNotification() {
        // While playing, the notification is ongoing, so it cannot be swiped away, and the middle
        // button shows pause.
        boolean playing = isPlaying();
        // In the compact view, action indexes 0, 1 and 2 are previous, play or pause and next, in
        // the order the actions are added.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .setContentText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                .setLargeIcon(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, context.getString(R.string.engine_previous), buttonIntent(BUTTON_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        context.getString(playing ? R.string.engine_pause : R.string.engine_play), buttonIntent(BUTTON_PLAY_PAUSE))
                .addAction(android.R.drawable.ic_media_next, context.getString(R.string.engine_next), buttonIntent(BUTTON_NEXT))
                .addAction(android.R.drawable.btn_star, context.getString(R.string.engine_favorite), buttonIntent(BUTTON_FAVORITE))
                .addAction(android.R.drawable.ic_menu_view, context.getString(R.string.engine_lyrics), buttonIntent(BUTTON_LYRICS))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(session.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        // An app with no launcher activity gets no launch intent, and a tap on the notification
        // then opens nothing.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE meets the rule, from Android 12 on, that every PendingIntent states
            // its mutability.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    private PendingIntent buttonIntent(int button) {
        Intent intent = new Intent(buttonAction).setPackage(context.getPackageName()).putExtra(EXTRA_BUTTON, button);
        // PendingIntents that differ only in their extras count as the same one; without the
        // button code as request code, FLAG_UPDATE_CURRENT would give all five buttons the last
        // button's extra.
        return PendingIntent.getBroadcast(context, button, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The album's cover from MediaStore, or null when it has none.
     */
    private static Bitmap loadCover(Context context, long albumId) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // try-with-resources closes the stream; decodeStream gives null for bytes that are not
            // an image, and any exception also yields null.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
