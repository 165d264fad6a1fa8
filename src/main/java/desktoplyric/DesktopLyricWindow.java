/*
 * Draws a lyric strip as a system overlay window and keeps it in step with the player through
 * DesktopLyricCallback. show adds the view once and registers a receiver for the host's song and
 * play-state broadcasts. Each broadcast calls refresh, which redraws the title and play button and
 * restarts the progress ticker on a main-thread handler. Locking and dragging both edit the one
 * LayoutParams object and push it with updateViewLayout while the window is added. dismiss undoes
 * show.
 */
package desktoplyric;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import res.R;

/**
 * The desktop lyric: an overlay strip over every app with the current song's line, a progress
 * bar and, while unlocked, a row of buttons (open the app, previous, play/pause, next, text
 * smaller/larger, text colour, lock, close). It is dragged up and down by its text. Locked, it
 * lets every touch through to the app below and shows the text alone.
 */
public class DesktopLyricWindow {
    /**
     * Bounds in sp for changeTextSize, which clamps to them.
     */
    static final float MIN_TEXT_SIZE = 10F;
    static final float MAX_TEXT_SIZE = 30F;
    /** The colour button steps through these, in order. */
    static final int[] TEXT_COLORS = {Color.WHITE, 0xFFFFEB3B, 0xFF4CAF50, 0xFF4FC3F7, 0xFFFF4081, 0xFFFF9800};

    private final Context context;
    private final DesktopLyricCallback callback;
    private final WindowManager windowManager;
    /**
     * The single LayoutParams used for addView and every updateViewLayout; lock flags and the
     * dragged y are written into it.
     */
    private final WindowManager.LayoutParams params;
    private final View root;
    private final View controls;
    private final TextView lyricText;
    private final ImageButton playButton;
    private final ProgressBar progressBar;
    private final View colorButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only between addView in show and removeView in dismiss. It stops updateViewLayout,
     * which fails on a view that isn't added, from running early, and it pairs each receiver
     * registration with one unregister.
     */
    private boolean showing;
    private float dragStartY;
    private int dragStartParamY;

    /** Moves the progress bar twice a second while the song plays. */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Stops rescheduling once paused or dismissed; the next broadcast's refresh starts it
            // again.
            if (showing && callback.desktop_isPlaying()) {
                handler.postDelayed(this, 500L);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public DesktopLyricWindow(Context context, DesktopLyricCallback callback) {
        this.context = context;
        this.callback = callback;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.root = LayoutInflater.from(context).inflate(R.layout.desktop_lyric_window, null);
        this.controls = root.findViewById(R.id.desktop_lyric_controls);
        this.lyricText = root.findViewById(R.id.desktop_lyric_text);
        this.playButton = root.findViewById(R.id.desktop_lyric_play);
        this.progressBar = root.findViewById(R.id.desktop_lyric_progress);
        this.colorButton = root.findViewById(R.id.desktop_lyric_color);

        // Windows over other apps must use TYPE_APPLICATION_OVERLAY from Android O on; older
        // versions take TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input and the back key with the app beneath. TRANSLUCENT
        // lets the transparent locked background show what lies behind.
        this.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        this.params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Starts a quarter of the way down the screen.
        this.params.y = context.getResources().getDisplayMetrics().heightPixels / 4;

        root.findViewById(R.id.desktop_lyric_home).setOnClickListener(v -> callback.desktop_startMainActivity());
        root.findViewById(R.id.desktop_lyric_previous).setOnClickListener(v -> callback.desktop_playNext(false));
        root.findViewById(R.id.desktop_lyric_next).setOnClickListener(v -> callback.desktop_playNext(true));
        playButton.setOnClickListener(v -> callback.desktop_playOrPause());
        root.findViewById(R.id.desktop_lyric_smaller).setOnClickListener(v -> changeTextSize(-1F));
        root.findViewById(R.id.desktop_lyric_larger).setOnClickListener(v -> changeTextSize(1F));
        colorButton.setOnClickListener(v -> nextTextColor());
        // Once locked, the window takes no touches, so this button can't undo it; unlocking needs
        // setLocked(false) or show(false) from outside.
        root.findViewById(R.id.desktop_lyric_lock).setOnClickListener(v -> {
            setLocked(true);
            callback.desktop_lock();
        });
        root.findViewById(R.id.desktop_lyric_close).setOnClickListener(v -> {
            dismiss();
            callback.desktop_close();
        });
        setupDrag();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupDrag() {
        lyricText.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the window itself moves during the
                    // drag, which would shift view-relative ones.
                    dragStartY = event.getRawY();
                    dragStartParamY = params.y;
                    // Consuming DOWN is what makes the MOVE events come to this view.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // For example, DOWN at raw y 800 with params.y 500, then a MOVE to 850, sets y
                    // to 500 + 50 = 550.
                    params.y = dragStartParamY + (int) (event.getRawY() - dragStartY);
                    // Before the window is added, only params changes, and the next addView uses
                    // it.
                    if (showing) {
                        windowManager.updateViewLayout(root, params);
                    }
                    return true;
                default:
                    return true;
            }
        });
    }

    public DesktopLyricCallback getCallback() {
        return callback;
    }

    /** Adds the window if it is not on screen yet, then applies locked and the current song. */
    public void show(boolean locked) {
        if (!showing) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(callback.desktop_getUpdateMusicInfoAction());
            filter.addAction(callback.desktop_getUpdatePlayStateAction());
            // Not exported, so other apps cannot send to this receiver.
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            // Flags go in before addView, so the first layout already has them and needs no
            // update.
            applyLock(locked);
            windowManager.addView(root, params);
            showing = true;
        } else {
            // Already added: only the lock state changes, and it is pushed to the window.
            setLocked(locked);
        }
        applyTextStyle(callback.desktop_getTextSize(), callback.desktop_getTextColor());
        refresh();
    }

    public void setLocked(boolean locked) {
        applyLock(locked);
        if (showing) {
            windowManager.updateViewLayout(root, params);
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacks(progressTicker);
        // Paired with the registration in show; a second dismiss returns early above, since
        // unregistering twice would throw.
        context.unregisterReceiver(receiver);
        windowManager.removeView(root);
    }

    private void applyLock(boolean locked) {
        if (locked) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // GONE, not invisible, so the wrap-content window takes no room for the controls while
        // locked.
        controls.setVisibility(locked ? View.GONE : View.VISIBLE);
        root.setBackgroundResource(locked ? android.R.color.transparent : R.drawable.window_panel_bg);
    }

    /** The song line and the play state, then the progress ticker while playing. */
    private void refresh() {
        String title = callback.desktop_getTitle();
        lyricText.setText(title != null ? title : context.getString(R.string.window_no_music));
        boolean playing = callback.desktop_isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Removing before posting keeps a single ticker chain however often refresh runs; the post
        // also draws progress once when paused.
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
    }

    private void updateProgress() {
        long duration = callback.desktop_getDuration();
        long position = callback.desktop_getCurrentPosition();
        // Scaled to 0..1000: position 45000 of 180000 gives 45000 * 1000 / 180000 = 250. A
        // position past the end counts as the end, and a zero or negative duration gives 0.
        progressBar.setProgress(duration > 0 ? (int) (Math.min(position, duration) * 1000 / duration) : 0);
    }

    private void changeTextSize(float step) {
        // Steps the saved size; for example, 30 + 1 gives 31 and is clamped back to 30, so the
        // larger button does nothing at the top.
        float size = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, callback.desktop_getTextSize() + step));
        callback.desktop_saveTextSize(size);
        applyTextStyle(size, callback.desktop_getTextColor());
    }

    private void nextTextColor() {
        int color = nextColor(callback.desktop_getTextColor());
        callback.desktop_saveTextColor(color);
        applyTextStyle(callback.desktop_getTextSize(), color);
    }

    /** The colour after current in TEXT_COLORS, wrapping round; the first one for any other colour. */
    static int nextColor(int current) {
        // For example, the last entry, at index 5, gives (5 + 1) % 6 = 0, back to white.
        for (int i = 0; i < TEXT_COLORS.length; i++) {
            if (TEXT_COLORS[i] == current) {
                return TEXT_COLORS[(i + 1) % TEXT_COLORS.length];
            }
        }
        return TEXT_COLORS[0];
    }

    private void applyTextStyle(float size, int color) {
        lyricText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        lyricText.setTextColor(color);
        // The colour button is painted in the current text colour.
        colorButton.setBackgroundColor(color);
    }
}
