/*
 * Full-screen activity shown over the keyguard with the clock, date, weekday, current song,
 * scrolling lyrics and playback buttons. onCreate binds the views and, only with storage
 * permission, initController sets up the cover, the lyric updater and the broadcast receivers; the
 * MediaConnector connects in onStart and disconnects in onStop. A controller connection or an
 * update broadcast runs updateDisplay, which refreshes the text and icons and calls updateLyrics.
 * Lyrics load on a background task when the song id changes, and LyricUpdater re-posts itself on
 * the shared handler while music plays. A rightward swipe past a third of the screen width
 * finishes the activity.
 */
package com.fenvaro.musiclib.activity;

import media.MediaConnector;
import media.PlaybackHelper;

import listener.PlayClickListener;
import lyric.LyricLoader;
import prefs.PreferenceStore;
import model.Song;
import logging.AppLog;

import app.music.AppInitializer;
import app.music.DimensionUtils;
import app.music.IntentHelper;
import app.music.NetworkUtil;
import app.music.PermissionHelper;
import app.music.PlaylistActions;
import app.music.PlaylistRepository;
import app.music.ScreenUtils;
import app.music.ThemeConfigurator;

import app.player.AttrIds;
import app.player.DrawableIds;
import app.player.LayoutIds;
import app.player.LayoutResources;
import app.player.MusicApplication;
import app.player.ViewIds;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.lyriclibrary.view.LyricView;
import com.fenvaro.musiclib.view.LockScreenView;
import com.fenvaro.musiclib.view.MyRelativeLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click, touch, playback and metadata listener, and onCreate hands this
 * same instance to MediaConnector for both callback kinds.
 */
public class LockScreenActivity extends BaseActivity implements View.OnClickListener, MediaConnector.PlaybackCallback, View.OnTouchListener, MediaConnector.MetadataCallback {
    /**
     * Passed to AppLog.setTag in onCreate.
     */
    private final String logTag = LockScreenActivity.class.getSimpleName();
    /**
     * The extra key and the two reason values that closeDialogReceiver compares against
     * ACTION_CLOSE_SYSTEM_DIALOGS broadcasts; the constructor sets them once.
     */
    final String reasonExtraKey;
    final String recentAppsReason;
    final String homeKeyReason;
    /**
     * Set only in initController, so it stays null without storage permission, and updateDisplay
     * then does nothing.
     */
    private MusicApplication musicController;
    private TextView timeText;
    private TextView dateText;
    private TextView titleText;
    private TextView artistText;
    private LyricView lyricView;
    private TextView weekText;
    private ImageView queueButton;
    private ImageView playPauseButton;
    private ImageView moreButton;
    private ImageView playModeButton;
    private ImageView favoriteButton;
    private RelativeLayout rootLayout;
    private LockScreenView lockScreenView;
    private LinearLayout bottomPanel;
    private TextView subtitleText;
    private ImageView coverImage;
    private Song currentSong;
    private PlaybackActionReceiver playbackReceiver;
    private MediaConnector mediaConnection;
    private MyRelativeLayout swipeLayout;
    /**
     * Raw screen X of the last ACTION_DOWN; onTouch subtracts it from later X values to get the
     * swipe offset.
     */
    private float touchDownX = 0.0F;
    private float touchMoveX = 0.0F;
    /**
     * Handler on the thread that builds the activity, shared with LyricUpdater and LyricLoadTask
     * for progress refreshes; onDestroy empties its queue and sets it to null, so every caller
     * checks for null before posting.
     */
    private Handler handler = new Handler();
    /**
     * Id of the song whose lyrics were last requested; it starts at 0 and lets updateLyrics skip
     * reloading for the same song.
     */
    private long lastSongId;
    /**
     * One Runnable is reused for every post, and each post is preceded by removeCallbacks, so at
     * most one refresh is queued at a time.
     */
    private LyricUpdater lyricUpdater;

    public LockScreenActivity() {
        this.reasonExtraKey = "reason";
        this.recentAppsReason = "recentapps";
        this.homeKeyReason = "homekey";
    }

    /**
     * Needs initViews to have run first, since it uses coverImage, lockScreenView and lyricView;
     * lyricUpdater is created here before any code posts it.
     */
    private void initController() {
        this.musicController = MusicApplication.getInstance();
        this.musicController.loadCoverDefault(this, this.coverImage);
        this.lyricUpdater = new LockScreenActivity.LyricUpdater(this);
        this.lockScreenView.start();
        this.currentSong = this.musicController.getCurrentSong();
        this.registerReceivers();
        // Phones take the colour from resolveColor and tablets from getAccentColor. The same value
        // is later used for the lyric text.
        int color = !ScreenUtils.isTablet(this) ? PermissionHelper.resolveColor(this.musicController) : MusicApplication.getInstance().getAccentColor();
        // The lyric size comes from the stored preference and is 13 when nothing is stored.
        float f = (Float) PreferenceStore.get(this, "key_desktop_lyric_size", 13.0F);
        this.lyricView.setTextSize(f);
        this.lyricView.setTextColor(color);
    }

    /**
     * Picks the icon by asking PlaylistRepository whether the current song's id is a favourite;
     * does nothing when there is no controller or no current song.
     */
    private void updateFavoriteIcon() {
        if (this.musicController != null && this.musicController.getCurrentSong() != null) {
            if (PlaylistRepository.instance.isFavorite(this, this.musicController.getCurrentSong().getId())) {
                this.favoriteButton.setImageResource(DrawableIds.iconVideo);
            } else {
                this.favoriteButton.setImageResource(DrawableIds.iconUser);
            }

        }
    }

    /**
     * Maps the play mode to one of four icons: 0 or below and 1 give the first, 2 the second, 3
     * the third and 4 the fourth, so mode must be at most 4.
     */
    private void updatePlayModeIcon(int mode) {
        int[] modeIcons = new int[]{DrawableIds.iconPlay, DrawableIds.iconSearch, DrawableIds.iconRotate, DrawableIds.iconStar};
        int index;
        if (mode <= 0) {
            index = 0;
        } else {
            index = mode - 1;
        }

        this.playModeButton.setImageResource(modeIcons[index]);
    }

    /**
     * Only initController calls this, so both receivers stay unregistered when storage permission
     * is missing.
     */
    private void registerReceivers() {
        this.playbackReceiver = new LockScreenActivity.PlaybackActionReceiver();
        IntentFilter filter = new IntentFilter();
        // The update action reaches PlaybackActionReceiver, which runs updateDisplay.
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getUpdateAction());
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getSecondaryAction());
        // The export flag is required from API 33 on
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(this.playbackReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(this.playbackReceiver, filter);
        }

        // The system sends this broadcast when dialogs close, and closeDialogReceiver reads its
        // reason extra.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(this.closeDialogReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(this.closeDialogReceiver, intentFilter);
        }

    }

    /**
     * Binds every view and wires the click listeners, the lyric tap-to-seek listener and the drag
     * callback; it must run before initController and updateDisplay, which use these fields.
     */
    private void initViews() {
        this.timeText = this.findViewById(ViewIds.id_tv_time);
        this.dateText = this.findViewById(ViewIds.id_tv_data);
        this.weekText = this.findViewById(ViewIds.id_tv_week);
        this.titleText = this.findViewById(ViewIds.id_tv_title);
        this.titleText.setTextColor(MusicApplication.getInstance().getAccentColor());
        this.artistText = this.findViewById(ViewIds.id_tv_artist);
        this.lyricView = this.findViewById(ViewIds.id_lyric_view);
        this.playModeButton = this.findViewById(ViewIds.id_iv_play_mode);
        this.queueButton = this.findViewById(ViewIds.id_iv_queue);
        this.playPauseButton = this.findViewById(ViewIds.id_iv_playPause);
        this.moreButton = this.findViewById(ViewIds.id_iv_more);
        this.favoriteButton = this.findViewById(ViewIds.id_iv_favourite);
        this.rootLayout = this.findViewById(ViewIds.id_rl_root);
        this.lockScreenView = this.findViewById(ViewIds.id_lockscreenview);
        this.bottomPanel = this.findViewById(ViewIds.id_ll_bottom);
        this.subtitleText = this.findViewById(ViewIds.tv_subtitle);
        this.coverImage = this.findViewById(ViewIds.id_iv_cover);
        this.swipeLayout = this.findViewById(ViewIds.id_swip_layout);
        this.playModeButton.setOnClickListener(this);
        this.queueButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);
        this.lyricView.setOnPlayClickListener(new PlayClickListener() {
            @Override
            public boolean onPlayClick(long time, int type) {
                // Type 0 seeks playback to the tapped lyric time and, when paused, sends the
                // play/pause broadcast to resume; any other type returns false.
                if (type == 0) {
                    try {
                        PlaybackHelper.instance.seekTo(LockScreenActivity.this, time);
                        if (!PlaybackHelper.instance.isPlaying(LockScreenActivity.this)) {
                            LockScreenActivity.this.sendBroadcast(IntentHelper.newActionIntent(LockScreenActivity.this, PlaylistActions.of(MusicApplication.getInstance()).getPlayPauseAction()));
                        }
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onScrollingChanged(boolean scrolling) {
            }
        });
        this.swipeLayout.setOnCallBack(new MyRelativeLayout.DragCallback() {
            @Override
            public void onDrag(float moved) {
                // The translation follows the finger, e.g. a 150 px drag shifts the layout 150 px
                // to the right.
                if (LockScreenActivity.this.swipeLayout != null) {
                    LockScreenActivity.this.swipeLayout.setTranslationX(moved);
                }

            }

            @Override
            public void onRelease(float moved) {
                // swiping past a third of the screen width closes the lock screen
                if (moved > (float) AppInitializer.screenWidth / 3.0F) {
                    // No enter animation; sliderStep is used as the exit animation.
                    LockScreenActivity.this.overridePendingTransition(0, AttrIds.sliderStep);
                    LockScreenActivity.this.finish();
                } else {
                    LockScreenActivity.this.animateBack(moved);
                }

            }
        });
    }

    /**
     * Slides swipeLayout from the given offset back to 0 over 500 ms with deceleration, e.g. from
     * 200 px back to rest after a short swipe.
     */
    private void animateBack(float currentOffset) {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{currentOffset, 0.0F});
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                LockScreenActivity.this.swipeLayout.setTranslationX(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Re-reads the current song and redraws the clock, date, weekday, title, artist, lyrics and
     * the play/pause, favourite and play-mode icons. It returns early when there is no controller
     * or no current song, and the old content stays on screen.
     */
    private void updateDisplay() {
        AppLog.debug("showMessage");
        if (this.musicController != null) {
            this.currentSong = this.musicController.getCurrentSong();
            if (this.currentSong == null) {
                return;
            }

            // The clock uses the default locale in 24-hour form, e.g. 09:05; the date always uses
            // US digits as month-day, e.g. 03-14.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            String dateString = sdf.format(date);
            this.timeText.setText(dateString);
            sdf = new SimpleDateFormat("MM-dd", Locale.US);
            date = new Date();
            dateString = sdf.format(date);
            this.dateText.setText(dateString);
            // Weekday names come from the LayoutIds.layoutMain string array.
            String[] weekDays = this.getResources().getStringArray(LayoutIds.layoutMain);
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). The string array therefore needs seven
            // entries starting with Sunday.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // E.g. Wednesday gives 4, so index 3 is shown.
            int changedDay = dayOfWeek - 1;
            this.weekText.setText(weekDays[changedDay]);
            this.titleText.setText(this.currentSong.getTitle());
            this.artistText.setText(this.currentSong.getArtist());
            this.updateLyrics();
            // updateLyrics has already posted the updater; posting it again here restarts it while
            // music plays.
            if (PlaybackHelper.instance.isPlaying(this)) {
                this.playPauseButton.setImageResource(MusicApplication.getInstance().getPlayPauseIcon());
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.lyricUpdater);
                    this.handler.post(this.lyricUpdater);
                }
            } else {
                this.playPauseButton.setImageResource(MusicApplication.getInstance().getProgressColor());
            }

            this.updateFavoriteIcon();
            this.updatePlayModeIcon(this.musicController.playMode);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    /**
     * Every connection to the media controller refreshes the screen, including each reconnection
     * after onStart.
     */
    @Override
    public void onControllerConnected(MediaControllerCompat controller) {
        this.updateDisplay();
    }

    /**
     * Posts a progress refresh at once, then starts a background lyric load only when the song id
     * is new. updateDisplay calls it only after initController has created lyricUpdater.
     */
    public void updateLyrics() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.lyricUpdater);
            this.handler.post(this.lyricUpdater);
        }

        if (this.musicController != null && this.musicController.getCurrentSong() != null) {
            Song song = this.musicController.getCurrentSong();
            if (song != null) {
                // reload the lyrics only when the song has changed
                if (this.lastSongId != song.getId()) {
                    this.lastSongId = song.getId();
                    // Clears the old song's lyrics before the new list arrives.
                    this.lyricView.reset();
                    (new LockScreenActivity.LyricLoadTask(this)).execute(new String[]{song.getTitle()});
                }
            }
        }
    }

    /**
     * Play mode, favourite and play/pause are sent as broadcasts; queue and more open through
     * PlaybackHelper.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.id_iv_play_mode) {
            this.sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(MusicApplication.getInstance()).getPlayModeAction()));
        } else if (id == ViewIds.id_iv_queue) {
            PlaybackHelper.showQueue(this);
        } else if (id == ViewIds.id_iv_playPause) {
            // The icon switches to the state playback is about to enter, before the broadcast is
            // handled, so a song that is playing now gets the paused-state icon.
            if (PlaybackHelper.instance.isPlaying(this)) {
                this.playPauseButton.setImageResource(MusicApplication.getInstance().getProgressColor());
            } else {
                this.playPauseButton.setImageResource(MusicApplication.getInstance().getPlayPauseIcon());
            }

            this.sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(MusicApplication.getInstance()).getPlayPauseAction()));
            // Restarting the updater refreshes progress at once; it keeps repeating only if music
            // is playing when it runs.
            if (this.handler != null) {
                this.handler.removeCallbacks(this.lyricUpdater);
                this.handler.post(this.lyricUpdater);
            }
        } else if (id == ViewIds.id_iv_more) {
            PlaybackHelper.showMore(this);
        } else if (id == ViewIds.id_iv_favourite) {
            this.sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(MusicApplication.getInstance()).getFavoriteAction()));
        }

    }

    /**
     * Theme, window flags and layout come before initViews; MediaConnector is built last, so it
     * exists for onStart even when the setup inside the try failed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.setTag(this.logTag);
        ThemeConfigurator.instance.applyTheme(this);
        // show over the keyguard and dismiss it
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.setContentView(LayoutResources.activityLockScreen);

        try {
            this.initViews();
            // Without storage permission the views stay bound but initController does not run, so
            // there are no receivers, no lyric updater and no controller.
            boolean granted = NetworkUtil.hasStoragePermission(this);
            if (granted) {
                this.initController();
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "Your phone has insufficient memory. Please check the remaining memory of your phone, thank you!", Toast.LENGTH_SHORT).show();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.mediaConnection = new MediaConnector(this, this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // closeDialogReceiver is never null but is registered only through initController;
            // without permission unregisterReceiver throws IllegalArgumentException, which the
            // catch below absorbs.
            if (this.closeDialogReceiver != null) {
                this.unregisterReceiver(this.closeDialogReceiver);
            }

            if (this.playbackReceiver != null) {
                this.unregisterReceiver(this.playbackReceiver);
            }

            // Removes all pending lyric refreshes and nulls the handler, so LyricUpdater and
            // LyricLoadTask callbacks that still arrive skip posting.
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }

            this.lockScreenView.stop();
        } catch (OutOfMemoryError | RuntimeException e) {
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start and disconnecting on every stop means controller callbacks
        // arrive only while the activity is started.
        if (this.mediaConnection != null) {
            this.mediaConnection.connect();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.mediaConnection != null) {
            this.mediaConnection.disconnect();
        }

    }

    /**
     * The same swipe-to-dismiss as the drag callback, computed from raw touch X; it returns true
     * to consume every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float offset;
        switch (event.getAction()) {
            // Raw X is used so the offset is screen-relative while the layout itself moves.
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                offset = event.getRawX() - this.touchDownX;
                // Integer division here: a 1000 px screen gives 333, against 333.33 in the drag
                // callback.
                if (offset > (float) (AppInitializer.screenWidth / 3)) {
                    this.overridePendingTransition(0, AttrIds.sliderStep);
                    this.finish();
                } else {
                    this.animateBack(offset);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.touchMoveX = event.getRawX();
                // E.g. a touch down at 100 that moves to 260 shifts the layout 160 px.
                offset = this.touchMoveX - this.touchDownX;
                if (this.swipeLayout != null) {
                    this.swipeLayout.setTranslationX(offset);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again each time the window regains focus.
        if (hasFocus) {
            // immersive sticky full screen, navigation bar hidden
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    @Override
    public void onSessionDestroyed() {
    }

    @Override
    public void onSessionReset() {
    }

    @Override
    public void onCoverChanged(MediaMetadataCompat metadata) {
        // Skips the load once the activity is finishing or destroyed, since Glide.with rejects a
        // destroyed activity. Album art is loaded at 200 x 250 dp, and iconListDark is shown while
        // it loads and when it fails.
        if (!this.isFinishing() && !this.isDestroyed()) {
            MediaDescriptionCompat description = metadata.getDescription();
            if (PlaybackHelper.instance.hasAlbumArt(metadata)) {
                Glide.with(this).asBitmap().load(description.getIconUri()).override(DimensionUtils.dpToPx(this, 200.0F), DimensionUtils.dpToPx(this, 250.0F)).placeholder(DrawableIds.iconListDark).error(DrawableIds.iconListDark).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        LockScreenActivity.this.coverImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        LockScreenActivity.this.coverImage.setImageResource(DrawableIds.iconListDark);
                    }
                });
            } else {
                // Without album art the default drawable still goes through Glide at the same
                // size.
                Glide.with(this).asBitmap().load(DrawableIds.iconListDark).override(DimensionUtils.dpToPx(this, 200.0F), DimensionUtils.dpToPx(this, 250.0F)).error(DrawableIds.iconListDark).placeholder(DrawableIds.iconListDark).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        LockScreenActivity.this.coverImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        LockScreenActivity.this.coverImage.setImageResource(DrawableIds.iconListDark);
                    }
                });
            }

        }
    }

    /**
     * Refreshes the display on the update action; the secondary action is registered but does
     * nothing here, and an IllegalStateException from the refresh is ignored.
     */
    class PlaybackActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            try {
                if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getUpdateAction())) {
                    LockScreenActivity.this.updateDisplay();
                } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getSecondaryAction())) {
                }
            } catch (IllegalStateException e) {
            }

        }
    }

    // closes the lock screen when the home or recent apps key is pressed
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Only the home and recent-apps reasons finish the activity; a missing reason or
                // any other value is ignored.
                String reason = intent.getStringExtra(LockScreenActivity.this.reasonExtraKey);
                if (reason == null) {
                    return;
                }

                if (reason.equals(LockScreenActivity.this.homeKeyReason)) {
                    LockScreenActivity.this.finish();
                } else if (reason.equals(LockScreenActivity.this.recentAppsReason)) {
                    LockScreenActivity.this.finish();
                }
            }

        }
    };

    /**
     * Static and holding the activity weakly, so queued posts do not keep it alive. Each run sets
     * lyric progress from position and duration, then schedules itself again only while music
     * plays, so a pause ends the loop after one final update.
     */
    private static final class LyricUpdater implements Runnable {
        private WeakReference activityRef;

        public LyricUpdater(LockScreenActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void run() {
            LockScreenActivity activity = (LockScreenActivity) this.activityRef.get();
            if (activity != null) {
                activity.lyricView.setProgress(PlaybackHelper.instance.getPosition(activity), PlaybackHelper.instance.getDuration(activity));
                // keep refreshing every 100 ms while playing
                if (activity.handler != null && PlaybackHelper.instance.isPlaying(activity)) {
                    activity.handler.removeCallbacks(activity.lyricUpdater);
                    activity.handler.postDelayed(activity.lyricUpdater, 100L);
                }

            }
        }
    }

    /**
     * Loads the lyric list off the main thread and applies it on the main thread; it holds the
     * activity weakly and returns null when the activity is gone.
     */
    private static class LyricLoadTask extends AsyncTask<String, Void, List> {
        private WeakReference activityRef;

        public LyricLoadTask(LockScreenActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        protected List doInBackground(String... keyword) {
            LockScreenActivity activity = (LockScreenActivity) this.activityRef.get();
            return activity == null ? null : LyricLoader.loadAll();
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            LockScreenActivity activity = (LockScreenActivity) this.activityRef.get();
            if (activity != null) {
                if (activity.lyricView != null) {
                    // A null or empty result hides the lyric view and returns without starting
                    // progress updates; otherwise the list is shown and the updater is posted, so
                    // the view starts at the current position.
                    if (list != null && !list.isEmpty()) {
                        activity.lyricView.setVisibility(View.VISIBLE);
                        activity.lyricView.setLyricList(list);
                    } else {
                        activity.lyricView.setVisibility(View.GONE);
                        return;
                    }
                }

                if (activity.handler != null) {
                    activity.handler.removeCallbacks(activity.lyricUpdater);
                    activity.handler.post(activity.lyricUpdater);
                }

            }
        }
    }
}
