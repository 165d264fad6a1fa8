/*
 * Plays music in the background: one PlayerWrapper plays the song at currentIndex of the shared
 * MusicApplication queue. Broadcasts, start-service intents, media-session callbacks, shake
 * gestures, headset and audio-focus events, and desktop-lyric and floating-window callbacks all
 * move that index and then call startPlayback. startPlayback posts playRunnable on the main-thread
 * handler, which either pauses or resumes the song last prepared, or hands reset, setDataSource
 * and prepare to a play thread guarded by playLock. onCreate must run first: it publishes the
 * instance, registers the receiver and sensor, creates the session, and startInitThread restores
 * the saved queue and index, prepares that song without starting it and sends message 1 to finish
 * start-up. The fields prepared, mLastMusic and mLastPosition are shared by the main thread and
 * worker threads and decide whether a play request resumes or reloads.
 */
package com.fenvaro.musiclib.service;

import kotlin.Unit;

import session.MediaSessionManager;

import player.PlayerWrapper;

import desktoplyric.DesktopLyricCallback;

import floatwindow.FloatCallback;
import floatwindow.SlideWindowManager;

import app.music.AppInitializer;
import app.music.DefaultCover;
import app.music.FavoriteRepository;
import app.music.IntentHelper;
import app.music.IntentMusicLoader;
import app.music.LyricWindowSettings;
import app.music.ListSaver;
import app.music.MusicOps;
import app.music.MusicRepository;
import app.music.NetworkUtil;
import app.music.PlaylistActions;
import app.music.PlaylistRepository;
import app.music.ScreenUtils;
import app.music.TraceLog;
import app.music.VersionUtils;

import app.player.MusicApplication;
import app.player.StringIds;

import app.image.MusicProvider;

import app.ui.styleables.EqBroadcast;
import app.ui.styleables.StyleableConfig;

import model.Song;

import logging.AppLog;

import prefs.PreferenceStore;
import prefs.PlayRecorder;

import widget.WidgetRegistry;

import lyricwindow.SettingsObserver;

import permission.PermissionChecker;

import lyrics.LyricSearchHelper;

import stats.PlayCountRecorder;

import analytics.EventTracker;

import playstate.PlayStateNotifier;

import playback.PlaybackSettings;

import sleeptimer.SleepTimerPrefs;

import albumart.AlbumArtFinder;

import transform.BlurTransform;

import callback.CompletionCallback;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.musiceffect.service.SoundEffectService;
import com.fenvaro.musiceffect.utils.EffectManager;
import com.fenvaro.musiceffect.utils.LoudnessUtils;
import com.fenvaro.musiclib.activity.LockScreenActivity;
import com.fenvaro.musiclib.activity.SuspensionPermissionActivity;
import com.fenvaro.musiclib.widget.lib.WidgetService;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放音乐的后台服务
 */

public class MusicService extends SoundEffectService implements MediaSessionManager.Callback, IntentMusicLoader.IdentifyListener, PlayerWrapper.PlayerListener, DesktopLyricCallback, FloatCallback {
    /**
     * Set to this in onCreate and set back to null at the very end of onDestroy, so callers of
     * getInstance or getInstance2 get null before creation and after destruction and must check
     * for it.
     */
    private static MusicService sInstance;

    /**
     * Refreshed from the player's audio session id at every onStartCommand; it stays 0 while no
     * PlayerWrapper exists yet, for example when a start command arrives before the init thread
     * has created the player.
     */
    public static int mSessionID;

    private MediaSessionManager sessionHelper;
    private MusicApplication musicData;
    /**
     * Last PlaybackStateCompat state passed to updatePlaybackState. getPlaybackActions and
     * buildPlaybackState read it to publish the session state, and the delayed check in stop
     * compares it with STATE_STOPPED to see whether another state was set in the meantime.
     */
    private int playerState;

    private IntentMusicLoader intentLoader;
    /**
     * Created once by createMediaPlayer on the init thread and set to null only by the reset
     * thread started in onDestroy, so every use guards against null.
     */
    private PlayerWrapper mediaPlayer;
    private AudioManager audioManager;
    private CountDownTimer sleepTimer;
    /**
     * Main-looper handler: message 1 finishes start-up, 502 skips to the next song after a failed
     * prepare, 503 pauses after too many failures; it also runs playRunnable and the progress
     * ticks, so all of those run on the main thread.
     */
    private MusicHandler handler = new MusicHandler(this);

    /**
     * Each of these worker threads is interrupted before a new one replaces it; of their bodies,
     * only the play thread tests its interrupt flag, so the others run to their end once started.
     */
    private Thread initThread;
    private Thread playThread;
    private Thread notificationThread;
    private Thread widgetThread;
    private Thread initWidgetThread;
    private Thread resetThread;
    /**
     * Created in onCreate. While posted it re-posts itself every 2000 ms; pausePlayback, stop,
     * onError, updateWidgetState and a track change remove it, and a successful start posts it
     * again.
     */
    private ProgressTask progressUpdater;

    /**
     * Ids of songs whose lyric download reported -2; the id is added on the first failure, so the
     * download_failed event is tracked once per song for the life of this service.
     */
    private final List downloadFailedIds = new ArrayList();
    private String lastSongKey = "";
    /**
     * Last formatted position sent to the session through showLyric; a tick whose formatted time
     * equals it sends nothing.
     */
    private String lastTimeText;
    /**
     * True only while the player holds a prepared source. It is volatile because the play thread
     * writes it and the main thread reads it in seekToPosition, onPlaybackSpeed and
     * onPlaybackPitch, which do nothing while it is false.
     */
    private volatile boolean prepared = false;
    /**
     * Monitor held by a play thread for its whole reset, setDataSource and prepare sequence, so
     * two track changes in a row never drive the player at the same time.
     */
    private final Object playLock = new Object();
    /**
     * Set by the sleep timer's finish when the stop-after-track preference is on; onCompletion
     * consumes it once, pausing instead of moving to the next song.
     */
    private boolean stopAfterTrack = false;
    public boolean isOverlayPermission = false;
    /**
     * Position requested through setContinuePlay; the next successful prepare on the play thread
     * seeks there and then resets it to 0, so it applies to one song only.
     */
    private long continuePosition;
    /**
     * Index of the song last prepared successfully. playRunnable compares it with currentIndex to
     * choose between toggling and reloading; playNext and playPrevious set it to -1 for a one-song
     * queue so the same index reloads instead of toggling.
     */
    public int mLastPosition;
    /**
     * Song last prepared successfully, paired with mLastPosition. A failed prepare, onCompletion
     * and stop set it to null so the next play request takes the reload path.
     */
    public Song mLastMusic;

    private int retryCount = 0;

    private List pendingList;

    /**
     * Id of the song the last lyric search was started for; -1 means none, so the next
     * fetchLyrics(false) searches whatever is current.
     */
    private long lastLyricMusicId = -1;

    /**
     * Synchronized getter for the instance that onCreate publishes and onDestroy clears; returns
     * null outside that window.
     */
    public static synchronized MusicService getInstance() {
        return sInstance;
    }

    /** Null while the service is not running: a service made here would have no context. */
    public static MusicService getInstance2() {
        if (sInstance == null) {
            AppLog.info("MusicService is null!");
        }
        return sInstance;
    }

    /**
     * Holds the service weakly so messages still queued on the main looper do not keep a destroyed
     * service reachable; once the service is collected, handleMessage drops every message.
     */
    private static class MusicHandler extends Handler {
        private WeakReference serviceRef;

        public MusicHandler(MusicService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MusicService service = (MusicService) serviceRef.get();
            if (service != null) {
                switch (msg.what) {
                    // Sent by the init thread when loading ends. On the main thread it starts a
                    // request bundle that onCustomAction stored while the queue was not ready,
                    // then refreshes all widgets, updates the session notification and broadcasts
                    // the ready action.
                    case 1:
                        if (service.intentLoader.getBundle() != null) {
                            service.intentLoader.start(service, service.intentLoader.getBundle());
                        }
                        service.initWidget();
                        service.startNotificationThread();
                        service.sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getReadyAction()));
                        break;
                    // 502 comes from a failed prepare while fewer than five failures have happened
                    // in a row, 503 once that count is reached; see the play thread.
                    case 502:
                        service.playNext();
                        break;
                    case 503:
                        service.pausePlayback();
                        break;
                }
            }
        }
    }

    /**
     * Progress tick: each run refreshes widget state, schedules the next run 2000 ms later and
     * starts a short thread that pushes the formatted play position to the session. Removing
     * pending copies before postDelayed keeps at most one tick queued even when several code paths
     * post it.
     */
    private static final class ProgressTask implements Runnable {
        private final WeakReference serviceRef;

        public ProgressTask(MusicService service) {
            serviceRef = new WeakReference(service);
        }

        @Override
        public void run() {
            MusicService service = (MusicService) serviceRef.get();
            if (service != null) {
                service.updateWidgetState();
                // updateWidgetState may already have removed the tick when no player exists; the
                // handler check then stops the loop before rescheduling.
                if (service.handler == null) {
                    return;
                }
                service.handler.removeCallbacks(service.progressUpdater);
                service.handler.postDelayed(service.progressUpdater, 2000L);

                // The session call runs off the main thread; a new thread is started on every
                // tick, and the text comparison keeps showLyric to calls whose formatted time
                // differs from the last one sent.
                Thread progressThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Song song = service.getCurrentMusic();
                        if (song != null && MediaSessionManager.isEnabled()) {
                            String timeProgress = LyricSearchHelper.formatTime(service.getCurrentPlayProgress());
                            if (!TextUtils.equals(service.lastTimeText, timeProgress)) {
                                service.lastTimeText = timeProgress;
                                if (service.sessionHelper != null) {
                                    service.sessionHelper.showLyric(timeProgress, song.getTitle(), song.getArtist());
                                }
                            }
                        }
                    }
                });
                progressThread.start();
            }
        }
    }

    /**
     * Registered in registerActionReceiver without a scheduler, so onReceive runs on the main
     * thread. The action string is compared against each name from PlaylistActions in turn; the
     * first match wins, and an action matching no branch does nothing. Several actions only re-run
     * startNotificationThread and refreshWidget to redraw the notification and widgets.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TraceLog.traceTagged("M9L_MusicService", "action=" + action);
            if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getLyricsRefreshAction())) {
                // The forced fetch sets lastLyricMusicId to the current song; resetting it to -1
                // afterwards makes the next unforced fetch search again instead of treating the
                // song as done.
                fetchLyrics(true);
                lastLyricMusicId = -1;
            } else if (action.equals(LyricSearchHelper.getLyricAction(MusicService.this))) {
                pendingList = LyricSearchHelper.getPendingList();
                sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getSongListAction()));
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getPlayAction())) {
                AppLog.debug("play");
                startPlayback();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getNextAction())) {
                AppLog.verbose("NEXT_ACTION");
                playNext();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getPreviousAction())) {
                playPrevious();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getPauseAction())) {
                AppLog.verbose("收PAUSE_ACTION");
                pausePlayback();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getStopAction())) {
                // A stop coming from the notification keeps the media session; any other stop
                // clears it.
                boolean isFromNotification = intent.getBooleanExtra("is_from_notification", false);
                stop(isFromNotification);
                refreshWidget();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getFavoriteAction())) {
                AppLog.verbose("SystemUtils.ADD_ FAVORITE_ACTION");
                addCurrentToFavorites();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getExitAction())) {
                AppLog.verbose("收WAKE_EXIT_ACTION");
                exitApp();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getNotifyAction())) {
                AppLog.debug("UPDATE_NOTIFICATION");
                startNotificationThread();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getCancelPermissionAction())) {
                AppLog.warn("CANCEL_REQUEST_PERMISSION");
                startNotificationThread();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getSlideAction())) {
                createSlideWindowIfAllowed();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getRemoveSlideAction())) {
                removeSlideMusic();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getRefreshWidgetAction())) {
                refreshWidget();
            } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                AppLog.debug("ACTION_SCREEN_OFF锁屏");
                // After a 200 ms delay, the lock-screen activity opens only when the lock-screen
                // setting is allowed, the global lockScreenEnabled flag is set and music is still
                // playing at that moment, so a pause during the delay cancels it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LyricWindowSettings.isLockScreenAllowed(MusicService.this) && AppInitializer.lockScreenEnabled && MusicService.this.isPlaying()) {
                            try {
                                // Legacy devices start the activity directly; newer ones send it
                                // through a PendingIntent. Both paths log and swallow failures so
                                // the receiver keeps running.
                                if (VersionUtils.isLegacyDevice()) {
                                    Intent openIntent = IntentHelper.newIntent(MusicService.this, LockScreenActivity.class);
                                    // Intent.FLAG_ACTIVITY_NEW_TASK is required to start an
                                    // activity from a service context.
                                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MusicService.this.startActivity(openIntent);
                                } else {
                                    Intent openIntent = IntentHelper.newIntent(MusicService.this, LockScreenActivity.class);
                                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PendingIntent pendingIntent = IntentHelper.activityPendingIntent(MusicService.this, openIntent);

                                    try {
                                        pendingIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                        AppLog.error(e);
                                    }
                                }
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                AppLog.error(e);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                AppLog.error(e);
                            }
                        }

                    }
                }, 200);
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getSensitivityAction())) {
                // Reread on each sensitivity broadcast; the shake threshold is this value times
                // 16, so the default 0.8 gives 12.8.
                shakeSensitivity = (float) PreferenceStore.get(MusicService.this, "key_sensitivity_adjustment", 0.8f);
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getCutSongsAction())) {
                cutSongs = (boolean) PreferenceStore.get(MusicService.this, "key_cut_songs", false);
            } else if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // Without a state extra or before MusicApplication is bound, the plug event is
                // ignored.
                if (!intent.hasExtra("state") || MusicService.this.musicData == null) {
                    return;
                }

                AppLog.debug("headsetConnected=" + intent.getIntExtra("state", 0));
                // State 0 means unplugged and 1 plugged. Only a change from the stored hasHeadset
                // value acts, so a repeated broadcast with the same state, such as the sticky one
                // delivered on registration, triggers no play or pause.
                if (musicData.hasHeadset && intent.getIntExtra("state", 0) == 0) {
                    musicData.hasHeadset = false;

                    handleHeadset(musicData.hasHeadset);
                } else if (!musicData.hasHeadset && intent.getIntExtra("state", 0) == 1) {
                    musicData.hasHeadset = true;

                    handleHeadset(musicData.hasHeadset);
                }
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getPlayModeAction())) {
                reshuffleQueue();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getRefreshAction())) {
                startNotificationThread();
                refreshWidget();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getSettingsChangedAction())) {
                startNotificationThread();
                refreshWidget();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getSettingsAction())) {
                startNotificationThread();
                refreshWidget();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getIgnoreAction())) {
            } else if (action.equals("com.kuxun.equalizer.or.musicplayer.eq.status")) {
            } else if (action.equals("android.intent.action.CONFIGURATION_CHANGED")) {
            } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // When the adapter turns off, an enabled session is released and its state cleared
                // to null, then the audio effect is restarted for the new output.
                if (blueState == BluetoothAdapter.STATE_OFF) {
                    AppLog.debug("手机蓝牙关闭");
                    if (MediaSessionManager.isEnabledNow() && sessionHelper != null) {
                        sessionHelper.release();
                        sessionHelper.updateState(null);
                    }
                    restartEffect();
                }
            } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                AppLog.info("ACTION_ACL_CONNECTED");
                restartEffect();
            } else if (action.equals(PlaylistActions.of(context).getInitAction())) {
                // Starts loading only when musicData.tempList is still null, which startInitThread
                // sets from loadTempList; this lets a later init broadcast start the loading that
                // onCreate skipped for lack of storage permission.
                if (musicData.tempList == null) {
                    MusicService.this.startInitThread();
                }
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getLyricWindowAction())) {
                AppLog.info("createLyricWindow");
                toggleLyricsWindow();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getRemoveLyricAction())) {
                AppLog.warn("REMOVE_LYRICS_WINDOW");
                AppLog.info("setShowWindowLyrics");
                LyricWindowSettings.setShown(MusicService.this, false);
                MusicService.this.startNotificationThread();
                refreshWidget();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getSdk31Action()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (MusicService.this.sessionHelper != null) {
                    sessionHelper.refresh();
                }
            }

        }
    };


    /**
     * Both preferences default to true. Plugging in starts playback only when it is paused;
     * unplugging pauses only when it is playing; nothing happens before the player exists.
     */
    private void handleHeadset(boolean hasHeadset) {
        AppLog.debug("doWithHeadset_isHeadsetOn=" + hasHeadset);
        boolean isInsertPlay = (boolean) PreferenceStore.get(MusicService.this, "key_insert_play", true);
        boolean isPullUpPause = (boolean) PreferenceStore.get(MusicService.this, "key_pullout_pause", true);
        if (mediaPlayer == null) {
            return;
        }
        if (hasHeadset && isInsertPlay && !isPlaying()) {
            MusicService.this.playOnHeadsetPlugged();
        } else if (!hasHeadset && isPullUpPause && isPlaying()) {
            MusicService.this.pauseOnHeadsetUnplugged();
        }
    }

    private void playOnHeadsetPlugged() {
        AppLog.info("play");
        startPlayback();

    }

    /**
     * Also refreshes widgets right away, without waiting for the asynchronous pause callback.
     */
    private void pauseOnHeadsetUnplugged() {
        this.pausePlayback();
        this.refreshWidget();
        AppLog.verbose("");
    }

    private void restartEffect() {
        restartAudioEffect();
    }

    /**
     * Chooses the action mask published to the media session from playerState: one fixed mask each
     * for stopped, paused and playing, and 3639 for any other state, including the initial 0
     * before any state is set.
     */
    private long getPlaybackActions() {
        long playbackActions = 3639L;
        if (playerState == PlaybackStateCompat.STATE_STOPPED) {
            playbackActions = 3126L;
        } else if (playerState == PlaybackStateCompat.STATE_PAUSED) {
            playbackActions = 3381L;
        } else if (playerState == PlaybackStateCompat.STATE_PLAYING) {
            playbackActions = 3379L;
        }
        return playbackActions;
    }

    /**
     * Moves one step through shuffledPlaylist and maps the result back to a playlist index by song
     * id. Example: shuffled [C, A, B], playlist [A, B, C], current A at shuffled 1; forward gives
     * shuffled 2, song B, playlist index 1; backward gives shuffled 0, song C, index 2; from B
     * forward, 3 wraps to 0, song C. It returns 0 for an empty queue, no current song or no id
     * match; with duplicate ids the first match in either list wins.
     */
    private int getNextQueueIndex(boolean advanceForward) {
        if (musicData.isPlaylistEmpty()) {
            return 0;
        }
        Song currentSong = getCurrentMusic();
        if (currentSong == null || musicData == null || musicData.shuffledPlaylist == null || musicData.shuffledPlaylist.size() <= 0) {
            return 0;
        }
        int currentShuffledIndex = 0;
        // If the current song is missing from shuffledPlaylist, the search leaves the index at 0
        // and the step starts from the first shuffled song.
        for (int i = 0; i < musicData.shuffledPlaylist.size(); i++) {
            if (musicData.shuffledPlaylist.get(i) != null && musicData.shuffledPlaylist.get(i).getId() == currentSong.getId()) {
                currentShuffledIndex = i;
                break;
            }
        }
        int nextShuffledIndex = advanceForward ? currentShuffledIndex + 1 : currentShuffledIndex - 1;
        if (nextShuffledIndex >= musicData.shuffledPlaylist.size()) {
            nextShuffledIndex = 0;
        } else if (nextShuffledIndex < 0) {
            nextShuffledIndex = musicData.shuffledPlaylist.size() - 1;
        }
        Song nextSong = musicData.shuffledPlaylist.get(nextShuffledIndex);
        long nextId = nextSong.getId();
        for (int i = 0; i < musicData.playlist.size(); i++) {
            if (musicData.playlist.get(i) != null && musicData.playlist.get(i).getId() == nextId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; the extra
     * tells SuspensionPermissionActivity which permission to ask for.
     */
    private void startPermissionActivity(int type) {
        Intent intent = IntentHelper.newIntent(this, SuspensionPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permissionType", type);
        startActivity(intent);
    }

    /**
     * Loads everything playback needs on a background thread: playback settings, the player,
     * effects (their second flag depends on the screen size) and loudness, then the saved index,
     * play mode (default 1) and shake flag, the temporary list and, with storage permission, the
     * library and saved queue. Only a NullPointerException is caught, which ends the loading early
     * without message 1. Message 1 is sent last so the main thread finishes start-up only after
     * the queue exists.
     */
    private void startInitThread() {
        if (initThread != null && !initThread.isInterrupted()) {
            initThread.interrupt();
        }
        initThread = new Thread(new Runnable() {
            public void run() {
                try {
                    PlaybackSettings.getInstance().init(MusicService.this);
                    MusicService.this.createMediaPlayer();
                    boolean isScreenAllowed = ScreenUtils.isLargeScreen(MusicService.this);
                    if (isScreenAllowed) {
                        MusicService.this.initEffect(false, false);
                    } else {
                        MusicService.this.initEffect(false, true);
                    }
                    MusicService.this.initLoudness();
                    // One-time first-run setup: the flag is stored false first, then loudness is
                    // set to 30 and both effect switches are turned off, so later starts keep
                    // whatever the user chose.
                    boolean flag = (boolean) PreferenceStore.get(MusicService.this, "first_set_loud", true);
                    if (flag) {
                        PreferenceStore.put(MusicService.this, "first_set_loud", false);
                        LoudnessUtils.setLoudness(MusicService.this, 30);

                        StyleableConfig.setEnabled(false);
                        EffectManager.getInstance().setEnabled(MusicService.this, false);
                    }

                    musicData.currentIndex = (int) PreferenceStore.get(MusicService.this, "key_current_music_position", 0);
                    musicData.playMode = (int) PreferenceStore.get(MusicService.this, "play_mode", 1);
                    cutSongs = (boolean) PreferenceStore.get(MusicService.this, "key_cut_songs", false);

                    //获取 临时播放队列
                    PlaylistRepository.instance.init(musicData);
                    musicData.tempList = PlaylistRepository.instance.loadTempList(musicData);

                    // Without storage permission no library is loaded and the playlist stays as it
                    // was, so playback waits for a later init.
                    List<Song> songList = NetworkUtil.hasStoragePermission(MusicService.this) ? MusicRepository.getPlayQueueAll(MusicService.this) : null;
                    if (songList != null && !songList.isEmpty()) {
                        musicData.musicQueue.refreshMusicList(songList);
                        // 获取每次保存的 歌曲列表
                        String musicString = (String) PreferenceStore.get(MusicService.this, "key_music_list", null);
                        // Rebuilds the queue from the comma-separated ids onDestroy saved, in
                        // saved order, dropping ids no longer in the library. Example: "3,5,"
                        // splits to ["3", "5"] because split drops trailing empty strings, giving
                        // the songs with ids 3 and 5. With no saved list, the whole library
                        // becomes the queue.
                        if (musicString != null && !musicString.isEmpty()) {
                            String[] musicIds = musicString.split(",");
                            if (musicData.playlist != null) musicData.playlist.clear();
                            int count = musicIds == null ? 0 : musicIds.length;
                            for (int i = 0; i < count; i++) {
                                int id = Integer.parseInt(musicIds[i]);
                                for (Song song : songList) {
                                    if (song.getId() == id) {
                                        if (musicData.playlist == null) {
                                            musicData.playlist = new ArrayList<>();
                                        }
                                        musicData.playlist.add(song);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (musicData.playlist == null) {
                                musicData.playlist = new ArrayList<>();
                            }
                            musicData.replacePlaylist(songList);
                        }
                    }
                    // When an intent bundle is waiting, the saved song is not prepared, so message
                    // 1 can start the requested music instead.
                    if (intentLoader.getBundle() == null) {
                        prepareMediaPlayer();
                    }
                    if (MusicService.this.handler != null) {
                        MusicService.this.handler.sendEmptyMessage(1);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    AppLog.error(e);
                }
            }
        }, "initThread");
        initThread.start();
        createSlideWindowIfAllowed();
    }

    /**
     * Prepares the saved current song synchronously on the init thread without starting it.
     * Recording it as mLastMusic and mLastPosition lets the first play request for that index take
     * the resume branch of playRunnable and simply start the player. Songs of type 7 are opened by
     * their own URI, all others by their MediaStore audio id; any exception is logged and leaves
     * prepared false.
     */
    private void prepareMediaPlayer() {
        AppLog.debug("加载数据完成后初始化mediaPlayer");
        Song song = musicData.getCurrentSong();
        if (song == null) {
            return;
        }
        try {
            AppLog.debug("setDataSource");
            if (mediaPlayer != null) {
                if (song.getType() == 7) {
                    mediaPlayer.setDataSource(this, song.getUri());
                } else {
                    mediaPlayer.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()));
                }

                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
                mediaPlayer.prepare();
            }
            prepared = true;
            mLastMusic = song;
            mLastPosition = musicData.currentIndex;
            onMediaPrepared();
        } catch (Exception e) {
            AppLog.info(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Creates the player only once; later calls keep the existing instance and its session id.
     */
    private void createMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new PlayerWrapper();
            mediaPlayer.init(this);
        }
    }

    /**
     * Advances currentIndex by play mode and calls startPlayback; an unlisted mode changes
     * nothing. Mode 1 steps forward, wrapping to 0, and steps once more if it lands on
     * mLastPosition: with 5 songs, currentIndex 2 and mLastPosition 3, the result is 4. Modes 2
     * and 3 step forward with wrap, and mode 4 follows the shuffled order.
     */
    private void playNext() {
        if (musicData == null) {
            return;
        }
        int songCount = musicData.getPlaylistSize();
        if (songCount <= 0) {
            return;
        }

        if (songCount > 0) {
            int previousPosition = mLastPosition;
            // With one song the index cannot change, so clearing mLastPosition to -1 makes
            // playRunnable reload and restart the song instead of toggling pause.
            if (songCount == 1) {
                mLastPosition = -1;
            }
            switch (musicData.playMode) {
                case 1:
                    int newIndex = musicData.currentIndex;
                    musicData.currentIndex = newIndex + 1;
                    if (musicData.currentIndex >= songCount) {
                        musicData.currentIndex = 0;
                    } else if (musicData.currentIndex == previousPosition) {
                        musicData.currentIndex = newIndex + 2;
                        if (musicData.currentIndex >= songCount) {
                            musicData.currentIndex = 0;
                        }
                    }
                    startPlayback();
                    break;
                case 2:
                case 3:
                    musicData.currentIndex++;
                    musicData.currentIndex = musicData.currentIndex < songCount ? musicData.currentIndex : 0;
                    AppLog.info("play");
                    startPlayback();
                    break;
                case 4:
                    musicData.currentIndex = getNextQueueIndex(true);
                    AppLog.info("play");
                    startPlayback();
                    break;
            }
        }
    }

    /**
     * Ignored until a source is prepared, since seeking an unprepared player is invalid. The
     * position is cast to int, and the unchanged state is published again so session clients see
     * the new position.
     */
    private void seekToPosition(long position) {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        mediaPlayer.seekTo((int) position);

        AppLog.debug("setNewState");
        updatePlaybackState(playerState);
    }

    /**
     * Stops the progress ticks first. While playing, the pause is asynchronous and the UI, session
     * and equalizer updates run in its callback; otherwise the same updates run at once, so a
     * pause request always leaves state PAUSED. The equalizer gets the close action, and when the
     * player is not playing broadcastEqSession sends session id 0.
     */
    private void pausePlayback() {
        AppLog.debug("暂停播放");
        try {
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
            }

            if (isPlaying()) {
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.pause(new PlayerWrapper.PlayCallback() {
                    @Override
                    public void onComplete() {
                        refreshWidget();
                        AppLog.verbose("");
                        AppLog.debug("setNewState");
                        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);

                        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
                        if (musicData != null && musicData.getCurrentSong() != null) {
                            broadcastEqSession(musicData.getCurrentSong(), PlaylistActions.of(MusicApplication.getInstance()).getEqCloseAction(), true);
                        }
                    }
                });
            } else {
                refreshWidget();

                AppLog.verbose("");
                AppLog.debug("setNewState");
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);

                sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
                if (musicData != null && musicData.getCurrentSong() != null) {
                    broadcastEqSession(musicData.getCurrentSong(), PlaylistActions.of(MusicApplication.getInstance()).getEqCloseAction(), true);
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Debounces play requests: any pending playRunnable is dropped before posting a new one. On
     * large screens it runs at once; otherwise after 180 ms, so several next presses within 180 ms
     * collapse into one load of the final index.
     */
    private void startPlayback() {
        AppLog.debug("播放");
        if (this.handler == null) {
            return;
        }
        this.handler.removeCallbacks(playRunnable);
        if (ScreenUtils.isLargeScreen(this)) {
            this.handler.post(playRunnable);
        } else {
            this.handler.postDelayed(playRunnable, 180L);
        }

    }

    /**
     * Decides between toggling and loading. A true checkMusicList forgets the last prepared song,
     * and an empty queue is filled with the whole library. If the current song and index match
     * mLastMusic and mLastPosition, the prepared player is paused or resumed; any other case
     * resets and prepares the song on a play thread.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicData == null || handler == null) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }
            if (musicData.checkMusicList()) {
                AppLog.trace();
                mLastMusic = null;
                mLastPosition = 0;
            }
            if (musicData.musicQueue != null) {
                AppLog.trace();
                if (musicData.playlist == null) {
                    musicData.playlist = new ArrayList<>();
                }

                if (musicData.playlist.size() == 0 && musicData.musicQueue.getSongCount() > 0) {
                    AppLog.warn("添加所有歌曲到播放列表");
                    musicData.playlist.clear();
                    musicData.playlist.addAll(musicData.musicQueue.getAllSongs());
                }

                AppLog.debug("播放2");
                Song song = musicData.getCurrentSong();
                // A song without a path is never loaded; the request ends here with the player
                // left as it was.
                if (song == null || song.getPath() == null) {
                    return;
                }

                if (handler != null) {
                    handler.removeCallbacks(progressUpdater);
                }

                AppLog.debug("mLastPosition=" + mLastPosition + "_" + "app.curPlayPos="
                        + musicData.currentIndex + "_"
                        + musicData.isCurrentSong(mLastMusic));
                if (musicData.isCurrentSong(mLastMusic)
                ) {
                    // Resuming starts the prepared player directly. Speed and pitch are applied
                    // only after start because onPlaybackSpeed and onPlaybackPitch act only while
                    // playing.
                    if (mLastPosition == musicData.currentIndex) {
                        if (isPlaying()) {
                            pausePlayback();
                        } else {
                            AppLog.debug("播放mMediaPlayer.start");
                            requestAudioFocus();
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                            //恢复当前的倍速播放
                            AppLog.debug("setNewState");
                            onPlaybackSpeed(PlaybackSettings.getInstance().speed);
                            onPlaybackPitch(PlaybackSettings.getInstance().pitch);
                            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);

                            AppLog.debug("UPDATE_MUSIC_ACTION");
                            sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
                            if (handler != null) {
                                handler.post(progressUpdater);
                            }

                            broadcastEqSession(song, PlaylistActions.of(MusicApplication.getInstance()).getEqChangeAction(),
                                    false);
                            createDesktopLyric();
                        }
                        refreshAfterTrackChange(song, false);
                        return;
                    }
                }
                AppLog.debug("mMediaPlayer.reset()");

                if (handler != null) {
                    handler.removeCallbacks(progressUpdater);
                }

                // An older play thread still waiting for playLock sees its interrupt flag and
                // returns, and one already preparing returns before starting its song, so only the
                // newest request plays.
                if (playThread != null && !playThread.isInterrupted()) {
                    playThread.interrupt();
                }

                playThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // One play thread at a time resets and prepares the player; one that a
                        // newer track change interrupted gives way to it.
                        synchronized (playLock) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        // Cleared before reset so seeks and speed changes arriving during the
                        // reload are ignored instead of reaching a player with no source.
                        prepared = false;
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                        }
                        try {
                            AppLog.debug("mMediaPlayer.setDataSource");
                            if (mediaPlayer != null) {
                                if (song.getType() == 7) {
                                    mediaPlayer.setDataSource(MusicService.this, song.getUri());
                                } else {
                                    mediaPlayer.setDataSource(MusicService.this, ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()));
                                }
                                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .build());
                                mediaPlayer.prepare();
                            }
                            // Checked again after the blocking prepare, since a newer track change
                            // may have interrupted this thread while it waited.
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            prepared = true;
                            // A song that plays ends the run of failures.
                            retryCount = 0;
                            if (continuePosition > 0) {
                                seekToPosition(continuePosition);
                                continuePosition = 0;
                            }
                            onMediaPreparedToPlay();
                        } catch (Exception e) {
                            // Forgetting the last song makes the next request reload rather than
                            // toggle a player that holds no source.
                            mLastMusic = null;
                            mLastPosition = 0;

                            if (handler != null) {
                                handler.removeCallbacks(progressUpdater);
                            }
                            // Each failed prepare skips to the next song with message 502 while
                            // retryCount, the failures since a song last played, stays below 5.
                            // After that, message 503 pauses instead, so a list of unplayable
                            // files cannot loop forever.
                            retryCount++;
                            if (retryCount < 5) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(502);
                                }
                            } else {
                                if (handler != null) {
                                    handler.sendEmptyMessage(503);
                                }
                            }

                            AppLog.debug("UPDATE_MUSIC_ACTION");
                            sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
                            broadcastEqSession(song, PlaylistActions.of(MusicApplication.getInstance()).getEqChangeAction(),
                                    false);
                        }
                        }
                    }
                }, "playThread");
                playThread.start();
            }
        }
    };

    /**
     * Finishes the start-up prepare from prepareMediaPlayer without starting playback. A duration
     * of 0 in the song is replaced by the player's duration, and the session update callback
     * rewinds to 0, records the play, fetches lyrics and shows the desktop lyric if enabled.
     */
    private void onMediaPrepared() {
        final Song song = musicData.getCurrentSong();
        if (song == null) {
            return;
        }
        if (mediaPlayer != null && song.getDuration() == 0) {
            song.setDuration(mediaPlayer.getDuration());
            AppLog.fatal("the music duration is 0 !");
        }
        if (sessionHelper != null) {
            sessionHelper.updateSession(musicData, mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0L, new CompletionCallback() {
                @Override
                public void onComplete() {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(0);
                    }

                    if (song != null) {
                        new PlayRecorder(getApplicationContext()).record(song.getId());
                    }
                    fetchLyrics(false);
                    createDesktopLyric();
                }
            });
        }
    }

    /**
     * Finishes a play-thread prepare: requests audio focus and starts the player unless it is
     * already playing. isPlaying is captured before the start, so the callback sets state PLAYING
     * and reapplies speed and pitch only when this call did the start. It then records mLastMusic,
     * mLastPosition and the saved index, which turns the next play request for the same index into
     * a pause.
     */
    private void onMediaPreparedToPlay() {
        final Song song = musicData.getCurrentSong();
        if (song == null) {
            return;
        }
        if (mediaPlayer != null && song.getDuration() == 0) {
            song.setDuration(mediaPlayer.getDuration());
            AppLog.fatal("the music duration is 0 !");
        }
        boolean isPlaying = isPlaying();
        if (mediaPlayer != null && !isPlaying) {
            requestAudioFocus();
            mediaPlayer.start();
        }
        if (sessionHelper != null) {
            sessionHelper.updateSession(musicData, mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0L, new CompletionCallback() {
                @Override
                public void onComplete() {
                    AppLog.info("onComplete");
                    // The queue may have changed while the session was updating; without a current
                    // song nothing more is done.
                    if (musicData.getCurrentSong() == null) {
                        return;
                    }
                    if (!isPlaying) {
                        onPlaybackSpeed(PlaybackSettings.getInstance().speed);
                        onPlaybackPitch(PlaybackSettings.getInstance().pitch);
                        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    }
                    if (song != null && song.getPath() != null) {
                        new PlayRecorder(getApplicationContext()).record(song.getId());
                        AppLog.trace();
                        if (handler != null) {
                            handler.post(progressUpdater);
                        }
                        mLastMusic = song;
                        mLastPosition = musicData.currentIndex;
                        PreferenceStore.put(MusicService.this, "key_current_music_position", musicData.currentIndex);
                        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
                        broadcastEqSession(song, PlaylistActions.of(MusicApplication.getInstance()).getEqChangeAction(),
                                false);
                    }
                    refreshAfterTrackChange(song, false);
                    if (sessionHelper != null) {
                        sessionHelper.updateState(buildPlaybackState());
                    }
                    fetchLyrics(false);
                    createDesktopLyric();
                }
            });
        }
    }


    /**
     * Mirrors playNext backwards. Mode 1 steps back, wrapping to the last index, and steps once
     * more when landing on mLastPosition; with 5 songs and currentIndex 0 the result is 4. Mode 2
     * steps back with wrap, mode 3 steps forward or back by AppInitializer.previousGoesForward
     * with wrap at both ends, and mode 4 moves back through the shuffled order.
     */
    private void playPrevious() {
        AppLog.info("上一首");
        if (musicData == null) {
            return;
        }
        int playlistSize = musicData.getPlaylistSize();
        if (playlistSize <= 0) {
            return;
        }
        if (playlistSize > 0) {
            int previousPosition = mLastPosition;
            if (playlistSize == 1) {
                mLastPosition = -1;
            }
            switch (musicData.playMode) {
                case 1:
                    int originalIndex = musicData.currentIndex;
                    musicData.currentIndex = originalIndex - 1;
                    if (musicData.currentIndex < 0) {
                        musicData.currentIndex = playlistSize - 1;
                    } else if (musicData.currentIndex == previousPosition) {
                        musicData.currentIndex = originalIndex - 2;
                        if (musicData.currentIndex < 0) {
                            musicData.currentIndex = playlistSize - 1;
                        }
                    }
                    startPlayback();
                    break;
                case 2:
                    musicData.currentIndex--;
                    if (musicData.currentIndex < 0) {
                        musicData.currentIndex = playlistSize - 1;
                    }
                    AppLog.info("play");
                    startPlayback();
                    break;
                case 3:
                    if (AppInitializer.previousGoesForward) {
                        musicData.currentIndex++;
                    } else {
                        musicData.currentIndex--;
                    }
                    if (musicData.currentIndex < 0) {
                        musicData.currentIndex = playlistSize - 1;
                    } else if (musicData.currentIndex >= playlistSize) {
                        musicData.currentIndex = 0;
                    }
                    AppLog.info("play");
                    startPlayback();
                    break;
                case 4:
                    musicData.currentIndex = getNextQueueIndex(false);
                    AppLog.info("play");
                    startPlayback();
                    break;

            }
        }
    }

    /**
     * Every action handled by actionReceiver must be added here to be delivered. On API 33 and
     * later the receiver is registered as not exported, which keeps broadcasts from other apps out
     * while system broadcasts still arrive.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getLyricsRefreshAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getPlayAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getNextAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getPreviousAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getStopAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getPauseAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getLyricWindowAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getRemoveLyricAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getExitAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getFavoriteAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getNotifyAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getCancelPermissionAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getSlideAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getRemoveSlideAction());
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getPlayModeAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getRefreshAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getSettingsAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getRefreshWidgetAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getSensitivityAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getCutSongsAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getSettingsChangedAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getIgnoreAction());
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        intentFilter.addAction("com.kuxun.equalizer.or.musicplayer.eq.status");
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getInitAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getSdk31Action());
        intentFilter.addAction(LyricSearchHelper.getLyricAction(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }
    }

    private SensorManager sensorManager;
    /**
     * Multiplied by 16 to form the acceleration threshold; the default gives 12.8 m/s², above the
     * roughly 9.8 m/s² of gravity on a device at rest.
     */
    private float shakeSensitivity = 0.8f;
    private long lastShakeTime;
    /**
     * Minimum time between two shake skips, measured with elapsedRealtime.
     */
    private final int shakeIntervalMs = 500;
    private boolean cutSongs = false;

    /**
     * Registers the accelerometer listener once; later calls find sensorManager set and do
     * nothing. onDestroy unregisters it.
     */
    private void registerShakeSensor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * A shake skips to the next song only when cutSongs is on, music is playing, the acceleration
     * magnitude exceeds the threshold and more than 500 ms passed since the last skip. Example at
     * sensitivity 0.8: readings (10, 5, 5) give sqrt(150) ≈ 12.25, no skip; (12, 5, 5) give
     * sqrt(194) ≈ 13.93, a skip.
     */
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (cutSongs) {
                float accX = event.values[0];
                float accY = event.values[1];
                float accZ = event.values[2];
                double magnitude = Math.sqrt((accX * accX) + (accY * accY) + (accZ * accZ));
                if (magnitude > (shakeSensitivity * 16.0f)) {
                    long nowTime = SystemClock.elapsedRealtime();
                    if (nowTime - lastShakeTime > shakeIntervalMs) {
                        lastShakeTime = nowTime;
                        if (MusicService.this.isPlaying()) {
                            AppLog.verbose("next()");
                            MusicService.this.playNext();
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Cleared by abandonBeInFocus so the next permanent focus loss does not pause; that loss sets
     * it back to true, so it covers one loss only.
     */
    private boolean focusEnabled = true;
    /**
     * Records that playback was running when focus was lost; regaining focus restores the volume
     * and clears the flag but never restarts playback.
     */
    private boolean pausedByFocus = false;

    public void abandonBeInFocus() {
        this.focusEnabled = false;
    }

    /**
     * Requests permanent focus for the music stream on every start; an IllegalArgumentException
     * from the audio manager is logged and playback goes on.
     */
    private void requestAudioFocus() {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
        try {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (IllegalArgumentException e) {
            AppLog.info(e.getMessage());
        }
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            TraceLog.trace("go to this...2");
            // A permanent loss pauses unless focusEnabled was cleared; a transient loss always
            // pauses a playing player; a duckable loss lowers both channels to 0.2; a gain
            // restores full volume.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isPlaying()) {
                        pausedByFocus = true;
                        if (MusicService.this.focusEnabled) {
                            AppLog.trace();
                            pausePlayback();
                        }
                    } else {
                        pausedByFocus = false;
                    }
                    focusEnabled = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    AppLog.trace();
                    if (isPlaying()) {
                        pausedByFocus = true;
                        AppLog.trace();
                        pausePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    AppLog.trace();
                    if (isPlaying()) {
                        pausedByFocus = true;
                    } else {
                        pausedByFocus = false;
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0.2F, 0.2F);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1.0F, 1.0F);
                    }
                    AppLog.trace();
                    if (!isPlaying() && pausedByFocus) {
                        pausedByFocus = false;
                    }
            }
        }
    };


    /**
     * Sends the action with artist, track and an audio session id. While playing, the id is the
     * player's session; when not playing it is 0 if isReceiver is true, else still the player's
     * session. With no player the intent carries no id extra, and with no song nothing is sent.
     */
    private void broadcastEqSession(Song song, String action, boolean isReceiver) {
        AppLog.warn("setBroadcastEq_isReceiver=" + isReceiver);
        if (song == null) {
            return;
        }
        Intent openEqIntent = new Intent(action);
        openEqIntent.putExtra("artist", song.getArtist());
        openEqIntent.putExtra("track", song.getTitle());
        if (mediaPlayer != null) {
            AppLog.warn("setBroadcastEq_isPlaying()=" + isPlaying());
            int mediaPlayerSessionId;
            if (isPlaying()) {
                mediaPlayerSessionId = mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
                openEqIntent.putExtra("id", mediaPlayerSessionId);
            } else {
                AppLog.warn("setBroadcastEq_isReceiver=" + isReceiver);
                if (isReceiver) {
                    mediaPlayerSessionId = 0;
                    openEqIntent.putExtra("id", mediaPlayerSessionId);
                } else {
                    mediaPlayerSessionId = mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
                    openEqIntent.putExtra("id", mediaPlayerSessionId);
                }
            }
            AppLog.warn("Music send Eq SessionId = " + mediaPlayerSessionId);
        }
        sendBroadcast(openEqIntent);
    }

    private void applyEffect(boolean isPlaying) {
        AppLog.debug("setEffect");
    }

    /**
     * Stores the state and publishes it with the current position, speed and an elapsedRealtime
     * timestamp, from which session clients extrapolate the position. PlayStateNotifier receives
     * the player's real isPlaying value, not the passed state, and the update-play-state broadcast
     * tells screens to redraw.
     */
    private void updatePlaybackState(int state) {
        AppLog.debug("setNewState_newPlayerState=" + state);
        playerState = state;
        long position = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        float speed = mediaPlayer == null ? 1F : mediaPlayer.getSpeed();
        final PlaybackStateCompat.Builder builder =
                new PlaybackStateCompat.Builder();
        builder.setActions(getPlaybackActions());
        builder.setState(playerState, position, speed, SystemClock.elapsedRealtime());
        PlayStateNotifier.getInstance().setPlaying(isPlaying());
        if (sessionHelper != null) {
            sessionHelper.setPlaybackState(builder);
        }
        try {
            sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(this).getUpdatePlayStateAction()));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(e);
        }
    }

    /**
     * Pushes the queue and audio session id to the media session on a new thread, then publishes
     * the current playback state once the session reports completion.
     */
    private void startNotificationThread() {
        if (notificationThread != null && !notificationThread.isInterrupted()) {
            notificationThread.interrupt();
        }
        notificationThread = new Thread(new Runnable() {
            public void run() {
                if (sessionHelper != null) {
                    sessionHelper.updateSession(musicData, mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0L, new CompletionCallback() {
                        @Override
                        public void onComplete() {
                            if (sessionHelper != null) {
                                sessionHelper.updateState(buildPlaybackState());
                            }
                        }
                    });
                }
            }
        }, "notiThread");
        notificationThread.start();
    }

    /**
     * Broadcasts playing or paused from the player's real state, refreshes widgets and resets
     * reverb; every call in this class passes false, so applyEffect is not reached from here.
     */
    private void refreshAfterTrackChange(Song song, boolean allocateInsteadOfRealloc) {
        AppLog.trace();
        if (isPlaying()) {
            sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getPlayingAction()));
        } else {
            sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getPausedAction()));
        }

        refreshWidget();
        if (allocateInsteadOfRealloc) {
            applyEffect(isPlaying());
        }
        resetReverb();
    }

    /**
     * Searches lyrics for the current song unless it is the one searched last, which only force
     * overrides. The callback maps result -2 to a download_failed event once per song, 1 to
     * search_local_succeed and 2 to download_succeed, which also broadcasts the song-refresh
     * action; any other result tracks nothing.
     */
    private void fetchLyrics(boolean force) {
        Song song = getCurrentMusic();
        if ((song == null) || lastLyricMusicId == song.getId() && !force) {
            return;
        }
        lastLyricMusicId = song.getId();
        LyricSearchHelper.searchLyrics(this,
                song.getId(),
                song.getTitle(),
                song.getAlbum() == null ? "" : song.getAlbum(),
                MusicProvider.getLyricDir(),
                true,
                false,
        new kotlin.jvm.functions.Function1<Integer, Unit>() {
                    public Unit handleResult(Integer type) {
                        Pair<String, String> track = null;
                        if (type.intValue() == -2) {
                            if (!downloadFailedIds.contains(song.getId())) {
                                downloadFailedIds.add(Long.valueOf(song.getId()));
                                track = new Pair<>("type_", "download_failed");
                            }

                        } else if (type.intValue() == 1) {
                            track = new Pair<>("type_", "search_local_succeed");

                        } else if (type.intValue() == 2) {
                            track = new Pair<>("type_", "download_succeed");
                            // The screens reload the playing song's lyric, now on the device.
                            sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getSongRefreshAction()));
                        }
                        if (track != null) {
                            EventTracker.track(MusicService.this, "automatically_bind_lyrics", track);
                        }
                        return null;
                    }

                    @Override
                    public Unit invoke(Integer o) {
                        return handleResult(o);
                    }
                });
    }

    /**
     * Runs on widgetHandler and starts the full widget update on a new thread, interrupting any
     * earlier one first.
     */
    private Runnable widgetRunnable = new Runnable() {
        @Override
        public void run() {
            if (widgetThread != null && !widgetThread.isInterrupted()) {
                widgetThread.interrupt();
            }
            widgetThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    WidgetRegistry.updateAll(MusicService.this);
                }
            }, "widgetThread");
            widgetThread.start();
        }
    };

    /**
     * Coalesces widget refreshes: a pending run is removed before posting, so several calls in one
     * main-loop turn give one update. Does nothing while widgetHandler is null.
     */
    private void refreshWidget() {

        if (widgetHandler == null) {
            return;
        }
        widgetHandler.removeCallbacks(widgetRunnable);
        widgetHandler.post(widgetRunnable);
    }

    /**
     * Called by every progress tick; without a player it also stops the ticks so they do not keep
     * running.
     */
    private void updateWidgetState() {
        if (mediaPlayer == null) {
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
            }
            return;
        }
        WidgetRegistry.updateState(this);
    }

    /**
     * Same state snapshot as updatePlaybackState but without changing playerState or broadcasting;
     * used after session updates.
     */
    private PlaybackStateCompat.Builder buildPlaybackState() {
        long position = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        float speed = mediaPlayer == null ? 1F : mediaPlayer.getSpeed();
        final PlaybackStateCompat.Builder builder =
                new PlaybackStateCompat.Builder();
        builder.setActions(getPlaybackActions());
        builder.setState(playerState, position, speed, SystemClock.elapsedRealtime());
        return builder;
    }

    /**
     * Songs of type 7 go through FavoriteRepository; any other song is added as a favorite, and
     * screens, notification and widgets are told, with bundle_from_favorite marking the update.
     */
    private void addCurrentToFavorites() {
        if (musicData != null) {
            Song song = musicData.getCurrentSong();
            if (song != null) {
                if (song.getType() == 7) {
                    FavoriteRepository.addStreamToFavorites(musicData);
                } else {
                    PlaylistRepository.instance.addFavorite(musicData, song);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bundle_from_favorite", true);
                    sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()).putExtras(bundle));
                    startNotificationThread();
                    refreshWidget();
                    sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getFavoriteChangedAction()));
                }
            }
        }
    }

    /**
     * Only advances the play mode in MusicApplication; currentIndex is unchanged and the new mode
     * applies from the next track change.
     */
    private void reshuffleQueue() {
        if (musicData == null) {
            return;
        }
        musicData.nextPlayMode();
        refreshWidget();
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
    }

    /**
     * Pauses, detaches the session and broadcasts the destroy action; the service itself is not
     * stopped here.
     */
    private void exitApp() {
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause(new PlayerWrapper.PlayCallback() {
                @Override
                public void onComplete() {
                    MusicService.this.refreshWidget();
                }
            });
        }
        if (sessionHelper != null) {
            sessionHelper.detach(this);
        }
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getDestroyAction()));
    }

    public void removeDesktopLyric() {
        SettingsObserver.hide();
    }

    /**
     * Does nothing while the desktop-lyric setting is off. Without overlay permission it switches
     * the setting off and opens the permission screen; with permission the window is shown only
     * while playing, so a paused start shows it later through a play path.
     */
    public void createDesktopLyric() {
        if (LyricWindowSettings.isShown(this)) {
            boolean hasPermission = PermissionChecker.getInstance().hasPermission(this);
            if (hasPermission) {
                if (isPlaying()) {
                    showDesktopLyricWindow();
                }
            } else {
                setShowDesktopLyrics(false);
                startPermissionActivity(SuspensionPermissionActivity.TYPE_DESKTOP_LYRIC);
            }

        }
    }

    private void showDesktopLyricWindow() {
        SettingsObserver.show(MusicService.this, LyricWindowSettings.isLocked(MusicService.this), MusicService.this);
    }

    /**
     * Three-way toggle: hidden becomes shown; shown and locked becomes unlocked but stays shown;
     * shown and unlocked becomes hidden. The notification and widgets are redrawn in every case.
     */
    private void toggleLyricsWindow() {
        if (LyricWindowSettings.isShown(this)) {
            if (LyricWindowSettings.isLocked(this)) {
                LyricWindowSettings.setLocked(MusicService.this, false);
                SettingsObserver.unlock();
            } else {
                AppLog.info("setShowWindowLyrics");
                LyricWindowSettings.setShown(MusicService.this, false);


                removeDesktopLyric();
            }
        } else {
            AppLog.info("setShowWindowLyrics");
            LyricWindowSettings.setShown(MusicService.this, true);

            createDesktopLyric();
        }
        this.startNotificationThread();
        refreshWidget();
    }

    public void removeSlideMusic() {
        SlideWindowManager.getInstance().remove();
    }

    /**
     * Acts only when ScreenUtils.hasOverlayPermission returns false and the open_floating
     * preference is on; PermissionChecker then decides between showing the swipe window and asking
     * for permission.
     */
    private void createSlideWindowIfAllowed() {
        AppLog.info("createSlideMusic");
        boolean hasPermission = ScreenUtils.hasOverlayPermission(this);
        if (!hasPermission) {
            boolean floatShow = (boolean) PreferenceStore.get(this, "open_floating", false);
            if (floatShow) {
                hasPermission = PermissionChecker.getInstance().hasPermission(this);
                if (hasPermission) {
                    createSwipeWindow(this);
                } else {
                    AppLog.info("gotoGetPermission");
                    startPermissionActivity(SuspensionPermissionActivity.TYPE_FLOAT_WINDOW);
                }
            }
        }
    }

    /**
     * The window manager is initialised only when it has no view yet, then shown; calling this
     * again just shows the existing view.
     */
    public void createSwipeWindow(Context context) {
        if (SlideWindowManager.getInstance().getSwipeView() == null) {
            SlideWindowManager.getInstance().init(this);
        }
        SlideWindowManager.getInstance().show(this);
    }

    /**
     * Looks up cover art in order: the artwork path from MusicOps, then AlbumArtFinder, then the
     * defaultAlbum resource. When getLyricRadius returns 110 the first two are loaded with
     * BlurTransform. Glide is bound to the application context, so loads follow the application's
     * lifecycle rather than a screen's.
     */
    public void displayAlbumImage(Context context, final ImageView imageView, long albumId, long id, int defaultAlbum) {
        Context context2 = context.getApplicationContext();
        boolean isEmpty;
        if (MusicApplication.getInstance().getLyricRadius() == 110) {
            String url = MusicOps.helper.getArtworkPath(context, id, albumId);
            isEmpty = TextUtils.isEmpty(url);
            if (!isEmpty) {
                Glide.with(context2).load(url).error(defaultAlbum).centerCrop().placeholder(defaultAlbum).transform(new BlurTransform(context2)).into(imageView);
            } else {
                String sourcePath = AlbumArtFinder.findAlbumArt(context2, id);
                isEmpty = TextUtils.isEmpty(sourcePath);
                if (!isEmpty) {
                    Glide.with(context2).load(sourcePath).error(defaultAlbum).centerCrop().placeholder(defaultAlbum).transform(new BlurTransform(context2)).into(imageView);
                } else {
                    // The default resource goes through a CustomTarget that sets the drawable on
                    // the view itself, on success and on failure alike.
                    Glide.with(context2).load(defaultAlbum).placeholder(defaultAlbum).into(new CustomTarget() {
                        public void showDrawable(Drawable resource, Transition transition) {
                            if (imageView != null) {
                                imageView.setImageDrawable(resource);
                            }
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showDrawable((Drawable) resource, transition);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (imageView != null) {
                                imageView.setImageDrawable(errorDrawable);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
                }
            }
        } else {
            String url = MusicOps.helper.getArtworkPath(context, id, albumId);
            isEmpty = TextUtils.isEmpty(url);
            if (!isEmpty) {
                Glide.with(context2).load(url).error(defaultAlbum).centerCrop().placeholder(defaultAlbum).into(imageView);
            } else {
                String sourcePath = AlbumArtFinder.findAlbumArt(context2, id);
                isEmpty = TextUtils.isEmpty(sourcePath);
                if (!isEmpty) {
                    Glide.with(context2).load(sourcePath).error(defaultAlbum).centerCrop().placeholder(defaultAlbum).into(imageView);
                } else {
                    Glide.with(context2).load(defaultAlbum).error(defaultAlbum).placeholder(defaultAlbum).into(new CustomTarget() {
                        public void showDrawable(Drawable resource, Transition transition) {
                            if (imageView != null) {
                                imageView.setImageDrawable(resource);
                            }
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showDrawable((Drawable) resource, transition);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (imageView != null) {
                                imageView.setImageDrawable(errorDrawable);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Order matters: the instance, MusicApplication, audio manager, progress tick and intent
     * loader must exist before the receiver can deliver actions that use them. Without storage
     * permission loading is skipped and the service leaves the foreground; a later init broadcast
     * starts it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info("MusicService_onCreate");
        if (resetThread != null && !resetThread.isInterrupted()) {
            resetThread.interrupt();
        }
        sInstance = this;
        musicData = MusicApplication.getInstance();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        progressUpdater = new ProgressTask(this);
        intentLoader = new IntentMusicLoader(this);
        registerShakeSensor();
        registerActionReceiver();
        sessionHelper = new MediaSessionManager(this, this);
        if (NetworkUtil.hasStoragePermission(this)) {
            startInitThread();
        } else {
            AppLog.info("stopForeground");
            stopForeground(true);
        }
        createSlideWindowIfAllowed();
        createDesktopLyric();
        WidgetRegistry.register(new WidgetService());
    }

    /**
     * Stores a bundle sent with the custom command. It starts at once only if the library queue
     * exists; otherwise message 1 starts it when loading ends, and the init thread skips preparing
     * the saved song because a bundle is waiting.
     */
    @Override
    public void onCustomAction(String command, Bundle bundle, MediaBrowserServiceCompat.Result result) {
        super.onCustomAction(command, bundle, result);
        AppLog.info("onCustomAction");
        if (command.equals("bundle_intent_music_action") && bundle != null) {
            intentLoader.setBundle(bundle);
            if (musicData.musicQueue != null) {
                intentLoader.start(MusicService.this, intentLoader.getBundle());
            }
        }
    }

    /**
     * Handles the same play actions as the receiver for intents that start the service;
     * START_STICKY asks the system to recreate the service after it is killed, with a null intent,
     * which this method accepts.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        mSessionID = mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        if (intent != null) {
            if (intent.getExtras() != null) {
                AppLog.info("bundle is not null");
            }
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getPlayAction())) {
                    AppLog.info("play");
                    MusicService.this.startPlayback();
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getNextAction())) {
                    AppLog.verbose("NEXT_ACTION");
                    MusicService.this.playNext();
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getPreviousAction())) {
                    MusicService.this.playPrevious();
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getPlayModeAction())) {
                    reshuffleQueue();
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getFavoriteAction())) {
                    addCurrentToFavorites();
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getRefreshWidgetAction())) {
                    refreshWidget();
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getListPositionAction())) {
                    int pos = intent.getIntExtra("LIST_POSITION", 0);
                    MusicApplication app = MusicApplication.getInstance();
                    // Only starts a new song when the position points to a different song than the
                    // current one (or when none is current). Tapping the playing song changes nothing,
                    // and a position outside the queue is ignored.
                    if (app.playlist != null && pos < app.playlist.size() && pos >= 0) {
                        Song s = app.getCurrentSong();
                        Song newSong = app.playlist.get(pos);
                        if (s == null || s.getId() != newSong.getId()) {
                            app.currentIndex = pos;
                            // Goes through the play broadcast rather than calling startPlayback
                            // directly, so the receiver runs the debounced start.
                            app.sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getPlayAction()));
                        }
                    }
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getExitAction())) {
                    exitApp();
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getLyricWindowAction())) {
                    AppLog.info("createLyricWindow");
                    toggleLyricsWindow();
                }
            }
        }
        return START_STICKY;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public int getMediaPlayerDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public Song getCurrentMusic() {
        return musicData.getCurrentSong();
    }

    public int getCurrentPlayDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPlayProgress() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getAudioSessionIdFromEq() {
        if (mediaPlayer == null) {
            AppLog.info("mMediaPlayer is Null !");
        }
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    public void setVolumeFromEq(float volLeft, float volRight) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setVolume(volLeft, volRight);
        }
    }

    public void setLockDesktopLyrics(boolean lock) {
        LyricWindowSettings.setLocked(this, lock);
    }

    /**
     * Writes the flag to LyricWindowSettings and also to key_desktop_lyrics in
     * preferences_settings, so both stores agree.
     */
    public void setShowDesktopLyrics(boolean show) {
        AppLog.info("setShowWindowLyrics");
        LyricWindowSettings.setShown(this, show);
        SharedPreferences sharedPreferences = this.getSharedPreferences("preferences_settings", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("key_desktop_lyrics", show).apply();
    }

    @Override
    public String desktop_getUpdateMusicInfoAction() {
        return PlaylistActions.of(this).getUpdateMusicInfoAction();
    }

    @Override
    public String desktop_getUpdatePlayStateAction() {
        return PlaylistActions.of(this).getUpdatePlayStateAction();
    }

    @Override
    public int desktop_getTextColor() {
        return LyricWindowSettings.getTextColor(MusicService.this);
    }

    @Override
    public float desktop_getTextSize() {
        // Defaults to 13 when no size was saved through desktop_saveTextSize.
        return (float) PreferenceStore.get(this, "key_desktop_lyric_size", 13f);
    }

    @Override
    public String desktop_getTitle() {
        if (MusicApplication.getInstance().getCurrentSong() != null) {
            return MusicApplication.getInstance().getCurrentSong().getTitle();
        }
        return null;
    }

    @Override
    public boolean desktop_isPlaying() {
        return MusicService.this.isPlaying();
    }

    @Override
    public long desktop_getDuration() {
        return MusicService.this.getCurrentPlayDuration();
    }

    @Override
    public long desktop_getCurrentPosition() {
        return MusicService.this.getCurrentPlayProgress();
    }

    /**
     * Closing the lyric window also switches the setting off, so later play starts do not reopen
     * it.
     */
    @Override
    public void desktop_close() {
        setShowDesktopLyrics(false);
        startNotificationThread();
        refreshWidget();
    }

    /**
     * Shows the locked toast, stores the lock and redraws notification and widgets;
     * toggleLyricsWindow undoes the lock.
     */
    @Override
    public void desktop_lock() {
        Toast.makeText(MusicService.this, StringIds.lyricsLockedToast, Toast.LENGTH_SHORT).show();
        setLockDesktopLyrics(true);
        startNotificationThread();
        refreshWidget();
    }

    @Override
    public void desktop_playNext(boolean isNext) {
        if (isNext) {
            MusicService.this.playNext();
        } else {
            MusicService.this.playPrevious();
        }
    }

    /**
     * Play and pause share one action: playRunnable pauses when the prepared song is playing and
     * resumes otherwise.
     */
    @Override
    public void desktop_playOrPause() {
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getPlayAction()));
    }

    /**
     * Each style change is stored first and then broadcast, so listeners read the new value.
     */
    @Override
    public void desktop_saveTextColor(int color) {
        LyricWindowSettings.setTextColor(MusicService.this, color);
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.LyricActions.of(MusicApplication.getInstance()).getLyricStyleAction()));
    }

    @Override
    public void desktop_saveTextSize(float textSize) {
        PreferenceStore.put(this, "key_desktop_lyric_size", textSize);
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.LyricActions.of(MusicApplication.getInstance()).getLyricStyleAction()));
    }

    @Override
    public void desktop_startMainActivity() {
        Intent intent = IntentHelper.newIntent(MusicService.this, MusicApplication.getInstance().getWidgetClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Main-looper handler used only by refreshWidget and onDestroy to queue and cancel widget
     * refreshes.
     */
    private Handler widgetHandler = new Handler(Looper.getMainLooper());

    /**
     * 播放下一首
     */
    @Override
    public void float_playNext(boolean isPlay) {
        if (isPlay) {
            MusicService.this.playNext();
        } else {
            MusicService.this.playPrevious();
        }
    }


    /**
     * 获取收藏列表
     */
    @Override
    public List<Song> float_getFavoriteList() {
        return PlaylistRepository.instance.getFavorites(this);
    }

    /**
     * 获取当前播放列表
     */
    @Override
    public List<Song> float_getQueueList() {
        return MusicApplication.getInstance().playlist;
    }

    /**
     * 获取最近播放列表
     */
    @Override
    public List<Song> float_getRecentlyList() {
        return MusicRepository.getRecentlyAdded(this);
    }

    /**
     * 获取所有歌曲列表
     */
    @Override
    public List<Song> float_getAllMusicList() {
        return MusicApplication.getInstance().musicQueue.getAllSongs();
    }


    /**
     * 通过专辑id 歌曲id(当找不到专辑id)去获取歌曲的图片
     */
    @Override
    public void float_loadItemCover(ImageView imageView, long albumId, long id) {
        int defaultAlbum = DefaultCover.getDefaultCover(this);
        this.displayAlbumImage(this, imageView, albumId, id, defaultAlbum);
    }

    /**
     * 获取当前播放歌曲的位置
     */
    @Override
    public int float_getQueuePosition() {
        return MusicApplication.getInstance().currentIndex;
    }

    /**
     * 获取播放模式
     */
    @Override
    public int float_getPlayMode() {
        // Maps play modes 1 to 4 onto 0 to 3 for the floating window; any other value, or no bound
        // MusicApplication, gives 0. Example: mode 4 gives 3, mode 5 gives 0.
        if (musicData != null) {
            int playMode = musicData.playMode - 1;
            if (playMode >= 0 && playMode < 4) {
                return playMode;
            }
        }
        return 0;
    }

    /**
     * 播放给定列表中的歌曲
     */
    @Override
    public void float_playList(List<Song> list, int position) {
        // Replaces the queue and index, then plays through the broadcast. If the chosen song is
        // the one last prepared and sits at the same index, playRunnable toggles pause instead of
        // restarting it.
        MusicApplication.getInstance().replacePlaylist(list);
        MusicApplication.getInstance().currentIndex = position;
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getPlayAction()));
    }

    /**
     * 获取当前播放歌曲
     */
    @Override
    public Song float_getCurrentMusic() {
        return MusicApplication.getInstance().getCurrentSong();
    }

    @Override
    public void float_startMainActivity() {
        Intent intent = IntentHelper.newIntent(MusicService.this, MusicApplication.getInstance().getWidgetClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void float_removeSlide() {
        // Only turns the floating-window preference off, shows a toast and broadcasts that the
        // slide window was removed.
        PreferenceStore.put(MusicService.this, "open_floating", false);
        Toast.makeText(MusicService.this, MusicService.this.getString(StringIds.slideRemovedToast), Toast.LENGTH_SHORT).show();
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getSlideRemovedAction()));
    }

    @Override
    public boolean float_isFavorite() {
        if (MusicApplication.getInstance().getCurrentSong() != null) {
            return PlaylistRepository.instance.isFavorite(this, MusicApplication.getInstance().getCurrentSong().getId());
        }
        return false;
    }

    @Override
    public String float_getUpdatePlayStateAction() {
        return PlaylistActions.of(MusicService.this).getUpdatePlayStateAction();
    }

    @Override
    public String float_getUpdateMusicInfoAction() {
        return PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction();
    }

    @Override
    public String float_getUpdatePlaylistAction() {
        return PlaylistActions.of(MusicService.this).getUpdatePlaylistAction();
    }

    @Override
    public boolean float_isPlaying() {
        return MusicService.this.isPlaying();
    }

    @Override
    public long float_getDuration() {
        return MusicService.this.getCurrentPlayDuration();
    }

    @Override
    public long float_getCurrentPosition() {
        return MusicService.this.getCurrentPlayProgress();
    }

    @Override
    public void float_seekTo(long position) {
        seekToPosition(position);
    }

    @Override
    public void float_playOrPause() {
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getPlayAction()));
    }

    /**
     * Toggles the favorite, then tells screens, playlists, notification and widgets; with no
     * current song nothing happens.
     */
    @Override
    public void float_toggleFavorite() {
        if (MusicApplication.getInstance().getCurrentSong() != null) {
            PlaylistRepository.instance.toggleFavorite(MusicApplication.getInstance(), MusicApplication.getInstance().getCurrentSong().getId());
            sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
            sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdatePlaylistAction()));
            startNotificationThread();
            refreshWidget();
        }
    }


    /**
     * The play-mode broadcast reaches actionReceiver, which advances the mode in reshuffleQueue.
     */
    @Override
    public void float_changePlayMode() {
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getPlayModeAction()));
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
    }

    /**
     * Full widget refresh on its own thread, used once loading ends. Any earlier initWidgetThread
     * is interrupted first.
     */
    public void initWidget() {
        if (initWidgetThread != null && !initWidgetThread.isInterrupted()) {
            initWidgetThread.interrupt();
        }
        initWidgetThread = new Thread(new Runnable() {
            @Override
            public void run() {
                WidgetRegistry.updateAll(MusicService.this);
            }
        }, "widgetThread2");
        initWidgetThread.start();
    }

    @Override
    public void blue_previous() {
        // The blue_ callbacks map media-session commands straight onto the same methods the
        // receiver uses.
        AppLog.verbose("blue_previous");
        this.playPrevious();
    }

    @Override
    public void blue_next() {
        AppLog.verbose("blue_next");
        AppLog.verbose("next()");
        this.playNext();
    }

    @Override
    public void blue_pause() {
        AppLog.verbose("blue_pause");
        this.pausePlayback();
    }

    @Override
    public void blue_onSeekTo(long position) {
        this.seekToPosition(position);
    }

    @Override
    public void blue_play() {
        AppLog.verbose("blue_play");
        AppLog.info("play");
        this.startPlayback();
    }

    @Override
    public void blue_setPlaybackSpeed(float speed) {
        // Goes through onPlaybackSpeed, so a speed set while paused is not applied to the player.
        this.onPlaybackSpeed(speed);
    }

    @Override
    public void blue_changeFavorite() {
        this.addCurrentToFavorites();
    }

    @Override
    public void blue_createLyricsWindow() {
        this.toggleLyricsWindow();
    }

    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result result) {
        // Browsing clients get an empty list for any parent id.
        result.sendResult(new ArrayList());
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int uid, Bundle rootHints) {
        // Every client is accepted with the root id "root".
        return new MediaBrowserServiceCompat.BrowserRoot("root", null);
    }


    /**
     * Interrupts worker threads, cancels the sleep timer, leaves the foreground, unregisters the
     * receiver and sensor, drops queued messages and abandons focus. The queue is saved as ids
     * each followed by a comma, the format startInitThread reads; a failure here only skips that
     * save. The index is saved and the player is reset and released on its own thread.
     */
    @Override
    public void onDestroy() {
        AppLog.info("MusicService onDestroy");
        try {
            if (intentLoader != null) {
                intentLoader.release();
            }
            if (notificationThread != null && !notificationThread.isInterrupted()) {
                notificationThread.interrupt();
            }
            if (initThread != null && !initThread.isInterrupted()) {
                initThread.interrupt();
            }
            if (widgetThread != null && !widgetThread.isInterrupted()) {
                widgetThread.interrupt();
            }
            if (initWidgetThread != null && !initWidgetThread.isInterrupted()) {
                initWidgetThread.interrupt();
            }
            if (playThread != null && !playThread.isInterrupted()) {
                playThread.interrupt();
            }
            if (widgetHandler != null) {
                widgetHandler.removeCallbacks(widgetRunnable);
            }
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }

            AppLog.info("stopForeground");
            stopForeground(true);

            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (audioManager != null && focusListener != null) {
                audioManager.abandonAudioFocus(focusListener);
            }
            this.removeDesktopLyric();
            try {
                if (musicData != null) {
                    StringBuilder songIds = new StringBuilder();
                    // Example: a queue of songs 3 and 5 is saved as "3,5,".
                    for (Song s : musicData.playlist) {
                        songIds.append(s.getId());
                        songIds.append(",");
                    }
                    PreferenceStore.put(MusicService.this, "key_music_list", songIds.toString());
                    ListSaver.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sensorManager != null && shakeListener != null) {
                sensorManager.unregisterListener(shakeListener);
            }
            if (mediaPlayer != null) {
                if (musicData != null) {
                    PreferenceStore.put(MusicService.this, "key_current_music_position", musicData.currentIndex);

                }
                if (resetThread != null && !resetThread.isInterrupted()) {
                    resetThread.interrupt();
                }
                // Release happens off the main thread; mediaPlayer becomes null only inside that
                // thread, after release.
                resetThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }, "resetThread");
                resetThread.start();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            AppLog.error(e);
        }
        removeSlideMusic();
        removeDesktopLyric();
        sInstance = null;
        super.onDestroy();
        System.gc();
    }

    /**
     * Attaches an auxiliary effect from the sound-effect base class to this player; ignored while
     * no player exists.
     */
    @Override
    public void effect_attachAuxEffect(int effectId) {
        if (mediaPlayer != null) {
            mediaPlayer.attachAuxEffect(effectId);
        }
    }

    @Override
    public int effect_getSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getSessionId();
        }
        return 0;
    }

    /**
     * Sends title, artist, the audio session id (0 without a player) and the playing flag through
     * EqBroadcast; nothing is sent without a current song.
     */
    @Override
    public void sendEqBroadcast() {
        Song currentSong = getCurrentMusic();
        if (currentSong != null) {
            String title = currentSong.getTitle();
            String artist = currentSong.getArtist();
            EqBroadcast.send(this, title, artist, mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0, isPlaying());
        }
    }

    /**
     * Records the play count and broadcasts completion, then clears mLastMusic, which playRunnable
     * compares with the current song to choose between resuming and reloading. A pending
     * stopAfterTrack is consumed by pausing instead of advancing, and an empty queue stops here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLog.info("onCompletion");
        Song currentSong = getCurrentMusic();
        if (currentSong != null) {
            new PlayCountRecorder(this).record(currentSong.getId());
            sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(this).getCompleteAction()));
        }
        mLastMusic = null;
        if (musicData.getPlaylistSize() <= 0) {
            return;
        } else if (stopAfterTrack) {
            stopAfterTrack = false;
            AppLog.trace();
            pausePlayback();
            return;
        }
        int songCount = musicData.getPlaylistSize();
        switch (musicData.playMode) {
            // Mode 1 ends at the last song: with 5 songs at index 4, the step gives 5, the index
            // goes back to 4 and playback pauses instead of wrapping.
            case 1:
                musicData.currentIndex++;
                if (musicData.currentIndex >= songCount) {
                    musicData.currentIndex = musicData.playlist.size() - 1;
                    pausePlayback();
                    AppLog.verbose("");
                    this.startNotificationThread();
                    refreshWidget();
                } else {
                    AppLog.info("play");
                    MusicService.this.startPlayback();
                }
                break;
            // Mode 2 wraps to the first song after the last.
            case 2:
                musicData.currentIndex++;
                musicData.currentIndex = musicData.currentIndex < songCount ? musicData.currentIndex : 0;
                AppLog.info("play");
                MusicService.this.startPlayback();
                break;
            case 3:
                // 单曲循环：索引不变
                musicData.currentIndex = musicData.currentIndex < songCount ? musicData.currentIndex : 0;
                AppLog.info("play");
                MusicService.this.startPlayback();
                break;
            // Mode 4 follows the shuffled order, wrapping at its end.
            case 4:
                musicData.currentIndex = getNextQueueIndex(true);
                AppLog.info("play");
                MusicService.this.startPlayback();
                break;
        }
    }

    /**
     * Any running timer is cancelled first; 0 only cancels. Each tick, about once a second, saves
     * the remaining time. At the end the saved time and mode are cleared, then playback either
     * waits for the current song to end through stopAfterTrack or pauses at once.
     */
    public void startSleepTimer(long ms) {
        stopSleepTimer();
        if (ms == 0) {
            return;
        }
        sleepTimer = new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SleepTimerPrefs.saveRemaining(MusicService.this, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                SleepTimerPrefs.saveRemaining(MusicService.this, 0);
                SleepTimerPrefs.saveMode(MusicService.this, 0);
                if (SleepTimerPrefs.isStopAfterTrack(MusicService.this)) {
                    stopAfterTrack = true;
                } else {
                    MusicService.this.pausePlayback();
                }
            }
        }.start();
    }

    /**
     * Clears the saved remaining time only when a timer existed; the saved mode is left as it is.
     */
    public void stopSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            SleepTimerPrefs.saveRemaining(this, 0);
        }
    }

    /**
     * Resets the player, stops progress ticks and runs a full stop that also clears the session;
     * returning true reports the error as handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.info("onError");
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            prepared = false;
        }
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        this.stop(false);
        return true;
    }

    /**
     * Cancels a pending play request and progress ticks, stops and resets the player and publishes
     * STOPPED. One second later, if a different state has been published in the meantime, the same
     * stop steps run again.
     */
    public void stop(boolean isFromNotification) {
        AppLog.info("停止播放");
        handler.removeCallbacks(playRunnable);

        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            if (isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            prepared = false;
            mLastMusic = null;
        }
        if (!isFromNotification && sessionHelper != null) {
            sessionHelper.clearSession();
        }

        AppLog.debug("setNewState");
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerState != PlaybackStateCompat.STATE_STOPPED) {
                    if (mediaPlayer != null) {
                        if (isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.reset();
                        mLastMusic = null;
                    }
                    if (!isFromNotification && sessionHelper != null) {
                        sessionHelper.clearSession();
                    }

                    AppLog.debug("setNewState");
                    updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                    sendBroadcast(IntentHelper.newActionIntent(MusicApplication.getInstance(), PlaylistActions.of(MusicApplication.getInstance()).getUpdateMusicInfoAction()));
                }
            }
        }, 1000);
    }

    /**
     * The identified songs replace the queue and play from the first one.
     */
    @Override
    public void onIdentifyPlay(List<Song> songs) {
        if (musicData.playlist == null) {
            musicData.playlist = new ArrayList<>();
        }
        musicData.replacePlaylist(songs);
        musicData.currentIndex = 0;
        MusicService.this.startPlayback();
    }

    /**
     * Stored only; the next successful prepare in the play thread seeks to it once.
     */
    public void setContinuePlay(long position) {
        continuePosition = position;
    }

    /**
     * Applies pitch only while a prepared source is playing; the value kept in PlaybackSettings is
     * applied again on the next start or resume.
     */
    public void onPlaybackPitch(float pitch) {
        if (mediaPlayer != null && prepared && isPlaying()) {
            PlaybackParams params = mediaPlayer.pitchParams(pitch);
            if (params != null) {
                try {
                    mediaPlayer.setPlaybackParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.error(e);
                }
            }
        }
    }

    /**
     * Applies speed only while playing. If the player rejects it, the speed drops by 0.1 and is
     * retried while it stays at least 1.0: 2.0 rejected tries 1.9, then 1.8, and so on. A rejected
     * 1.0 gives 0.9 and no retry. BigDecimal built from Float.toString keeps each step exact, so
     * 1.9 does not drift into a long binary fraction.
     */
    public void onPlaybackSpeed(float speedx) {
        if (mediaPlayer != null && prepared && isPlaying()) {
            float oldSpeedx = mediaPlayer.getSpeed();
            PlaybackParams params = mediaPlayer.speedParams(speedx);
            try {
                if (params != null) {
                    mediaPlayer.setPlaybackParams(params);
                }
                updatePlaybackState(playerState);
            } catch (IllegalArgumentException e) {
                //回滚oldSpeedx
                mediaPlayer.speedParams(oldSpeedx);
                BigDecimal b2 = new BigDecimal(Float.toString(speedx)).subtract(new BigDecimal(Float.toString(0.1f)));
                speedx = b2.floatValue();
                if (speedx >= 1.0f) {
                    this.onPlaybackSpeed(speedx);
                }
            }
        }
    }

}
