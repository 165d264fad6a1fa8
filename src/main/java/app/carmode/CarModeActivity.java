/*
 * Runs a full-screen car mode screen that mirrors the music player's state in a CarModeView and
 * sends the user's commands back as broadcasts. State arrives by two routes: a BroadcastReceiver
 * registered in onCreate for song, favorite and play-state actions, and a MediaConnector whose
 * playback, metadata and connection callbacks land in this activity. onCreate must set the layout,
 * bind the views and fetch the application before the receiver is registered. The connector
 * connects in onStart and disconnects in onStop. Progress is drawn by a ValueAnimator that each
 * playback-state change replaces, and the layout switch itself is left to a subclass through
 * updateCarModeLayout.
 */
package app.carmode;

import media.MediaConnector;
import media.PlaybackHelper;

import app.music.PlaylistRepository;
import app.music.WindowHelper;
import app.music.NetworkUtil;
import app.music.ScreenUtils;
import app.music.PlaylistActions;
import app.music.IntentHelper;
import app.player.MusicApplication;
import app.player.ColorIds;
import app.player.ViewIds;
import app.player.LayoutIds;
import app.player.StringIds;
import app.theme.ThemeSettings;

import logging.AppLog;
import transform.BlurTransform;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.library.CarModeView;
import com.fenvaro.musiclib.activity.BaseActivity;

/**
 * Acts as the listener for the car view, for the connector's playback and metadata callbacks and
 * for the progress animator, so all of them call back into this one instance and its fields.
 */
public abstract class CarModeActivity extends BaseActivity implements CarModeView.OnCarModeListener, MediaConnector.PlaybackCallback, MediaConnector.MetadataCallback, ValueAnimator.AnimatorUpdateListener {
    private CarModeView carModeView;
    /**
     * Created in onCreate; its connect and disconnect calls are tied to onStart and onStop.
     */
    private MediaConnector mediaController;
    /**
     * Application instance fetched in onCreate; it supplies the blur radius, play mode, current
     * song and default cover.
     */
    private MusicApplication musicHelper;
    /**
     * Background image that receives either the blurred album art or the default cover.
     */
    private ImageView bgView;
    /**
     * Icon over the background whose alpha depends on the blur radius.
     */
    private ImageView bgIcon;
    /**
     * Only one animator runs at a time: onPlaybackStateChanged cancels and clears the previous one
     * before it may start a new one, and onDestroy cancels whatever is left.
     */
    private ValueAnimator progressAnimator;

    /**
     * Registers the receiver for the three app actions, then sets up the car view's text, icon
     * alpha, listener, favorite mark and play mode. It reads carModeView, bgIcon and musicHelper,
     * so onCreate calls it only after bindViews and after musicHelper is set.
     */
    private void registerDataChangeAction() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getMusicChangedAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getFavoriteChangedAction());
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).getPlayStateAction());
        // From API 33, a receiver for non-system broadcasts must declare whether it is exported;
        // RECEIVER_EXPORTED also lets broadcasts sent from outside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        carModeView.setCarModeText(getResources().getString(StringIds.car_mode));
        // The theme's own radius is used when a custom blur is set, otherwise the application's
        // default.
        float blurRadius = ScreenUtils.hasCustomBlur(this)
                ? ThemeSettings.getBlurRadius(this)
                : musicHelper.blurRadius;
        // Above the half mark the icon is styled by the app, otherwise it is shown half transparent.
        if (blurRadius > 0.5F) {
            musicHelper.applyAlpha(bgIcon);
        } else {
            bgIcon.setAlpha(0.5F);
        }
        carModeView.setOnCarModeListener(this);
        initFavorite();
        // The view counts play modes from one lower than the application does: an app play mode of
        // 1 becomes 0 here, and 3 becomes 2.
        carModeView.setPlayMode(musicHelper.playMode - 1);
    }

    /**
     * Registered in registerDataChangeAction and removed in onDestroy; it runs on the main thread,
     * so it can update the view directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.d("UPDATE_MUSIC_ACTION");
            // A song change refreshes both the favorite mark and the play mode, a favorite change
            // refreshes only the mark, and a play-state broadcast only sets the playing flag.
            if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getMusicChangedAction())) {
                initFavorite();
                carModeView.setPlayMode(musicHelper.playMode - 1);
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getFavoriteChangedAction())) {
                initFavorite();
            } else if (action.equals(PlaylistActions.of(MusicApplication.getInstance()).getPlayStateAction())) {
                // The playing flag comes from the isPlayingFake extra; a broadcast without that
                // extra reads as paused.
                carModeView.setPlaying(intent.getBooleanExtra("isPlayingFake", false));
            }
        }
    };

    /**
     * Looks up whether the current song is a favorite and shows the result. With no network, no
     * application or no current song, it returns without touching the view, so the previous mark
     * stays shown.
     */
    private void initFavorite() {
        AppLog.d("initFavorite");
        if (!NetworkUtil.isConnected(this) || musicHelper == null || musicHelper.getCurrentSong() == null)
            return;
        boolean isFavorite = PlaylistRepository.instance.isFavorite(this, musicHelper.getCurrentSong().getId());
        // The mark is only set when the view has been bound.
        if (carModeView != null) {
            carModeView.setFavorite(isFavorite);
        }
    }

    /**
     * Looks up the three views in the layout set by setContentView, so it must run after that
     * call; before it, each lookup returns null.
     */
    private void bindViews() {
        bgView = findViewById(ViewIds.car_mode_background);
        bgIcon = findViewById(ViewIds.car_mode_background_icon);
        carModeView = findViewById(ViewIds.car_mode_view);
    }

    @Override
    public void onFavoriteChanged() {
    }

    @Override
    public void onSkipNext() {
        // Skipping is sent as a broadcast to the player; this method does not change the view
        // itself.
        sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(MusicApplication.getInstance()).getNextAction()));
    }

    @Override
    public void onPlayModeChanged() {
    }

    @Override
    public void onModeSwitched(int i) {
        // The index i is not passed on: the broadcast only asks the player to switch mode. The
        // view's play mode is only set from musicHelper during registration and on a song-changed
        // broadcast.
        sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(MusicApplication.getInstance()).getSwitchModeAction()));
    }

    @Override
    public void openPlayQueue() {
        PlaybackHelper.showQueue(this);
    }

    @Override
    public void onExitRequested() {
        finish();
    }

    @Override
    public void openNowPlaying() {
        PlaybackHelper.showNowPlaying(this);
    }

    @Override
    public void onSwitchLayout() {
        // Delegates to the subclass, which decides what switching the layout does.
        updateCarModeLayout();
    }

    /**
     * Refreshes the playing flag and the progress bar from a new playback state. A null state
     * counts as position 0 and never starts the animator. With a zero duration it stops after
     * setting the flag, because computing the percentage would divide by zero.
     */
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
        AppLog.d("onPlaybackStateChanged");
        carModeView.setPlaying(PlaybackHelper.instance.isStatePlaying(playbackStateCompat));
        // Cancelling first keeps an earlier animator from writing stale percentages alongside the
        // new one.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        int currentPosition = playbackStateCompat != null ? (int) playbackStateCompat.getPosition() : 0;
        int duration = (int) PlaybackHelper.instance.getDuration(this);
        if (duration == 0)
            return;
        // Example: position 30000 of duration 120000 gives 0.25.
        carModeView.setPercentage((float) currentPosition * 1.0F / duration);
        // While playing (state 3), animate the progress over the remaining time at the current speed.
        if (playbackStateCompat != null && playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // Animation time is the remaining time divided by the speed. A remaining 150000 with a
            // speed of 2.0 gives 75000.
            int animationDuration = (int) ((float) (duration - currentPosition) / playbackStateCompat.getPlaybackSpeed());
            // A position past the duration gives a negative time; for example 125000 of 120000 at
            // speed 1.0 gives -5000, which is clamped to 0.
            animationDuration = animationDuration >= 0 ? animationDuration : 0;
            // Values run in milliseconds from the current position to the duration, and
            // onAnimationUpdate turns each one into a percentage.
            progressAnimator = ValueAnimator.ofInt(currentPosition, duration);
            progressAnimator.setDuration(animationDuration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(this);
            progressAnimator.start();
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
        // The check keeps metadata that arrives while the activity is finishing or destroyed from
        // touching the views. A missing title or subtitle is passed on as null.
        if (!isFinishing() && !isDestroyed()) {
            MediaDescriptionCompat mediaDescription = mediaMetadataCompat.getDescription();
            carModeView.setSongInfo(mediaDescription.getTitle() != null ? mediaDescription.getTitle().toString() : null, mediaDescription.getSubtitle() != null ? mediaDescription.getSubtitle().toString() : null);
        }
    }

    @Override
    public void onControllerConnected(MediaControllerCompat mediaControllerCompat) {
        // Sets a fixed progress only when a duration is known and playback is paused; while
        // playing, nothing is set here.
        int duration = PlaybackHelper.instance.getMetadataDuration(mediaControllerCompat.getMetadata());
        if (duration == 0)
            return;
        int currentPosition = PlaybackHelper.instance.getPosition(mediaControllerCompat.getPlaybackState());
        if (!PlaybackHelper.instance.isPlaying(this)) {
            // Posting to the view's message queue makes the update run on the main thread after
            // the current work.
            carModeView.post(new Runnable() {
                @Override
                public void run() {
                    carModeView.setProgress(currentPosition, duration);
                }
            });
        }
    }

    @Override
    public void onPlayPauseToggled() {
        // The playing flag is flipped at once, before the broadcast takes effect; a later
        // play-state broadcast or playback-state callback overwrites it with the real state.
        carModeView.setPlaying(!PlaybackHelper.instance.isPlaying(this));
        sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(MusicApplication.getInstance()).getPlayPauseAction()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: the layout must be set before bindViews, and musicHelper and the views
        // must exist before registerDataChangeAction reads them. The connector is created last,
        // with this activity as its callbacks, but it only connects in onStart.
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_car_mode);
        WindowHelper.Companion.setup(this);
        musicHelper = MusicApplication.getInstance();
        bindViews();
        registerDataChangeAction();
        mediaController = new MediaConnector(this, this, this);
    }

    @Override
    protected void onStart() {
        // Connects each time the screen becomes visible; onStop disconnects, so callbacks only
        // arrive between the two.
        super.onStart();
        if (mediaController != null) {
            mediaController.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaController != null) {
            mediaController.disconnect();
        }
    }

    @Override
    public void onCoverChanged(MediaMetadataCompat mediaMetadataCompat) {
        // Updates the title and subtitle the same way as onMetadataChanged, then replaces the
        // background and resets the progress to zero for the new song.
        if (!isFinishing() && !isDestroyed()) {
            MediaDescriptionCompat mediaDescription = mediaMetadataCompat.getDescription();
            carModeView.setSongInfo(mediaDescription.getTitle() != null ? mediaDescription.getTitle().toString() : null, mediaDescription.getSubtitle() != null ? mediaDescription.getSubtitle().toString() : null);
            if (PlaybackHelper.instance.hasAlbumArt(mediaMetadataCompat)) {
                // Album art is blurred and shown in the background, with the title color as both
                // placeholder and error image.
                RequestOptions bitmapTransform = RequestOptions.bitmapTransform(new BlurTransform(6, 4));
                Glide.with(this).load(mediaDescription.getIconUri())
                        .error(ColorIds.colorTitle)
                        .placeholder(ColorIds.colorTitle)
                        .apply(bitmapTransform)
                        .into(bgView);
            } else {
                // Without art, the application's default cover is drawn instead, provided the
                // application is set.
                if (musicHelper != null) {
                    musicHelper.loadCoverDefault(this, bgView);
                }
            }
            // The duration key is read as a long and cut to int; a zero or absent duration leaves
            // the progress as it was.
            int duration = (int) mediaMetadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            if (duration == 0)
                return;
            carModeView.setProgress(0, duration);
        }
    }

    @Override
    public void onSessionDestroyed() {
    }

    @Override
    public void onSessionReset() {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animated value is a position in milliseconds, and the duration is read again on
        // every frame; a zero duration skips the frame. Example: 45000 of 180000 gives 0.25.
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        int duration = (int) PlaybackHelper.instance.getDuration(this);
        if (duration == 0)
            return;
        carModeView.setPercentage((float) intValue * 1.0F / duration);
    }

    /**
     * Implemented by each subclass and called when the car view asks to switch layout.
     */
    public abstract void updateCarModeLayout();
}
