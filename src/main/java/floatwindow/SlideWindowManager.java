/*
 * Runs a process-wide singleton that owns two overlay windows, the edge handle and the player
 * panel. init must come first: it builds both views and wires their listeners to the FloatCallback
 * the service supplies. show then registers the broadcast receiver and adds the handle. expand and
 * collapse swap the handle for the panel and back. remove tears everything down and clears the
 * references, so init is needed again. View work runs on the main thread, and list loads run on
 * short-lived threads whose results are posted back through a main-looper handler.
 */
package floatwindow;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.Song;
import res.R;

/**
 * The floating slide window: a handle on the right edge of the screen, over every app, that is
 * dragged up and down and opens a player panel when tapped or swiped inwards. The panel shows the
 * current song with its cover and progress, the play controls, the play mode and favourite
 * buttons, and four song lists (queue, favourites, recently added, all songs) to play from. A
 * touch outside the panel closes it back to the handle.
 */
public class SlideWindowManager {
    /**
     * These tab indexes match the order of the tabs array built in setupPanel and the switch in
     * loadList.
     */
    private static final int TAB_QUEUE = 0;
    private static final int TAB_FAVORITE = 1;
    private static final int TAB_RECENT = 2;
    private static final int TAB_ALL = 3;

    /**
     * getInstance creates this lazily, and it lives for the whole process. remove clears its views
     * and references but not the instance itself.
     */
    private static SlideWindowManager instance;

    /**
     * Bound to the main looper, so the ticker and finished list loads always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private FloatCallback callback;
    private WindowManager windowManager;
    private View swipeView;
    private View panelView;
    private WindowManager.LayoutParams swipeParams;
    private WindowManager.LayoutParams panelParams;
    /**
     * These flags mirror whether each view is currently added to the WindowManager. Every addView
     * and removeView is guarded by them, so no view is added or removed twice.
     */
    private boolean swipeShown;
    private boolean panelShown;
    /**
     * Repeated show calls register the receiver once, and remove unregisters only what was
     * registered.
     */
    private boolean receiverRegistered;
    /**
     * This is true while the user drags the seek bar, so the ticker does not pull the thumb back
     * under the finger.
     */
    private boolean seeking;

    private ImageView cover;
    private TextView title;
    private TextView artist;
    private SeekBar seekBar;
    private TextView modeText;
    private ImageButton playButton;
    private ImageButton favoriteButton;
    private TextView[] tabs;
    private RecyclerView list;
    private SongAdapter adapter;
    /**
     * The selected tab is kept across collapse and expand, so the panel reopens on the last tab
     * used.
     */
    private int tab = TAB_QUEUE;
    /** Counts list loads, so a load that a newer one overtook drops its result. */
    private int loadGeneration;

    /**
     * These hold the raw screen coordinates at touch down and the handle's y offset at that
     * moment. A drag adds its distance to that offset.
     */
    private float downX;
    private float downY;
    private int downParamY;

    /** Moves the seek bar once a second while the panel is open and the song plays. */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Ends the tick chain once the panel is closed or remove has cleared the callback.
            if (!panelShown || callback == null) {
                return;
            }
            if (!seeking) {
                // Duration and position are cast from long to int for the SeekBar. The bar keeps
                // the player's own units, and onStopTrackingTouch hands them back unchanged to
                // float_seekTo.
                seekBar.setMax((int) callback.float_getDuration());
                seekBar.setProgress((int) callback.float_getCurrentPosition());
            }
            // While the song is paused, the chain stops after one refresh. A later play-state
            // broadcast runs refreshSong, which posts the ticker again.
            if (callback.float_isPlaying()) {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while only the handle shows are ignored, because expand
            // redraws everything when the panel opens.
            if (!panelShown || callback == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // A playlist change reloads the selected tab. The play-state and music-info actions
            // both redraw the song area.
            if (action.equals(callback.float_getUpdatePlaylistAction())) {
                loadList();
            } else {
                refreshSong();
            }
        }
    };

    /**
     * synchronized, so threads that call it at the same moment still share one instance.
     */
    public static synchronized SlideWindowManager getInstance() {
        if (instance == null) {
            instance = new SlideWindowManager();
        }
        return instance;
    }

    /** The edge handle, null until init and again after remove. */
    public View getSwipeView() {
        return swipeView;
    }

    /** Builds the handle and the panel for service, which also answers the panel's questions. */
    public <T extends Context & FloatCallback> void init(T service) {
        // The service is both the Context for views and resources and the FloatCallback. The
        // generic bound on init requires it to be both.
        this.context = service;
        this.callback = service;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        float density = service.getResources().getDisplayMetrics().density;

        swipeView = new View(service);
        swipeView.setBackgroundResource(R.drawable.slide_handle);
        // A 12 by 72 dp strip is converted to pixels with the screen density, for example 36 by
        // 216 px at density 3. FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        swipeParams = new WindowManager.LayoutParams((int) (12 * density), (int) (72 * density), type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        swipeParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        setupSwipe();

        panelView = LayoutInflater.from(service).inflate(R.layout.slide_window_panel, null);
        // FLAG_WATCH_OUTSIDE_TOUCH sends ACTION_OUTSIDE when the user touches beyond the panel,
        // and the panel's touch listener turns that into collapse.
        panelParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        panelParams.gravity = Gravity.CENTER;
        setupPanel();
    }

    /**
     * Puts the handle on screen and starts following the player's broadcasts. context is the
     * service that init was given.
     */
    public void show(Context context) {
        // Before init, or after remove, there is no handle, so the call does nothing.
        if (swipeView == null) {
            return;
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(callback.float_getUpdatePlayStateAction());
            filter.addAction(callback.float_getUpdateMusicInfoAction());
            filter.addAction(callback.float_getUpdatePlaylistAction());
            // Registered as not exported, so other apps' broadcasts do not reach it. It is
            // registered on the stored service context, the same one remove unregisters from.
            ContextCompat.registerReceiver(this.context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
        if (!swipeShown) {
            windowManager.addView(swipeView, swipeParams);
            swipeShown = true;
        }
    }

    /** Takes the handle and the panel off screen and drops them; the next show needs init again. */
    public void remove() {
        // The panel is closed first so that collapse can still make swipeView visible before it is
        // nulled below.
        collapse();
        if (swipeShown) {
            windowManager.removeView(swipeView);
            swipeShown = false;
        }
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        // Raising the generation makes any list load still running drop its result instead of
        // touching the released views.
        loadGeneration++;
        swipeView = null;
        panelView = null;
        callback = null;
        context = null;
    }

    /**
     * A tap or an inward (leftward) swipe on the handle opens the panel; a vertical drag moves the
     * handle along the edge.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSwipe() {
        // The system touch slop, in pixels, separates a tap from a drag.
        final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeView.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downParamY = swipeParams.y;
                    // Consuming the down event is what makes the same gesture's move and up events
                    // arrive here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Only y follows the finger. With CENTER_VERTICAL gravity, y is an offset from
                    // the vertical centre, so dragging 100 px down moves the handle 100 px below
                    // where it started.
                    swipeParams.y = downParamY + (int) (event.getRawY() - downY);
                    if (swipeShown) {
                        windowManager.updateViewLayout(swipeView, swipeParams);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // With a slop of 24: dx -40, dy 10 is an inward swipe; dx 10, dy 10 is a tap;
                    // dx -40, dy 60 is a vertical drag and opens nothing.
                    boolean tap = Math.abs(dx) < slop && Math.abs(dy) < slop;
                    boolean swipeIn = -dx > slop && -dx > Math.abs(dy);
                    if (tap || swipeIn) {
                        expand();
                    }
                    return true;
                default:
                    return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPanel() {
        cover = panelView.findViewById(R.id.slide_cover);
        title = panelView.findViewById(R.id.slide_title);
        artist = panelView.findViewById(R.id.slide_artist);
        seekBar = panelView.findViewById(R.id.slide_seek);
        modeText = panelView.findViewById(R.id.slide_mode);
        playButton = panelView.findViewById(R.id.slide_play);
        favoriteButton = panelView.findViewById(R.id.slide_favorite);
        list = panelView.findViewById(R.id.slide_list);
        tabs = new TextView[]{panelView.findViewById(R.id.slide_tab_queue), panelView.findViewById(R.id.slide_tab_favorite),
                panelView.findViewById(R.id.slide_tab_recent), panelView.findViewById(R.id.slide_tab_all)};

        // Only ACTION_OUTSIDE is consumed here. Any other event returns false, so normal touch
        // handling continues.
        panelView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                collapse();
                return true;
            }
            return false;
        });
        panelView.findViewById(R.id.slide_open).setOnClickListener(v -> {
            collapse();
            callback.float_startMainActivity();
        });
        panelView.findViewById(R.id.slide_collapse).setOnClickListener(v -> collapse());
        // The player's setting is switched off first, then the windows are torn down. After
        // remove, the callback and the views are null.
        panelView.findViewById(R.id.slide_remove).setOnClickListener(v -> {
            callback.float_removeSlide();
            remove();
        });
        panelView.findViewById(R.id.slide_previous).setOnClickListener(v -> callback.float_playNext(false));
        panelView.findViewById(R.id.slide_next).setOnClickListener(v -> callback.float_playNext(true));
        playButton.setOnClickListener(v -> callback.float_playOrPause());
        modeText.setOnClickListener(v -> callback.float_changePlayMode());
        favoriteButton.setOnClickListener(v -> callback.float_toggleFavorite());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is set the ticker leaves the thumb alone. The seek is sent once, on
                // release, not on every move.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                callback.float_seekTo(seekBar.getProgress());
            }
        });
        // Each listener captures its own index. Tapping any tab, even the selected one, starts a
        // fresh load.
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> {
                tab = index;
                loadList();
            });
        }
        adapter = new SongAdapter();
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
    }

    private void expand() {
        // Does nothing when the panel is already open or remove has dropped it.
        if (panelShown || panelView == null) {
            return;
        }
        // The handle stays added but hidden, so collapse only has to make it visible again.
        windowManager.addView(panelView, panelParams);
        panelShown = true;
        swipeView.setVisibility(View.GONE);
        refreshSong();
        loadList();
    }

    private void collapse() {
        // collapse is called from remove and from several buttons, so it does nothing when the
        // panel is already closed.
        if (!panelShown) {
            return;
        }
        // Drops any pending tick. A tick that runs anyway sees panelShown is false and stops.
        handler.removeCallbacks(progressTicker);
        windowManager.removeView(panelView);
        panelShown = false;
        swipeView.setVisibility(View.VISIBLE);
    }

    /** The current song, its favourite mark, the play mode and the play state. */
    private void refreshSong() {
        Song song = callback.float_getCurrentMusic();
        if (song != null) {
            title.setText(song.getTitle());
            artist.setText(song.getArtist());
            callback.float_loadItemCover(cover, song.getAlbumId(), song.getId());
        } else {
            title.setText(R.string.window_no_music);
            artist.setText(null);
            cover.setImageDrawable(null);
        }
        favoriteButton.setImageResource(callback.float_isFavorite() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        String[] modes = context.getResources().getStringArray(R.array.slide_play_modes);
        // The play mode (0 to 3) indexes slide_play_modes directly, so that array must list the
        // mode names in the same order.
        modeText.setText(modes[callback.float_getPlayMode()]);
        playButton.setImageResource(callback.float_isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // With no song the id is -1, the same as the adapter's starting value.
        adapter.setCurrentId(song != null ? song.getId() : -1);
        // Removing before posting keeps a single ticker chain running, even when broadcasts arrive
        // close together.
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
    }

    /**
     * Loads the list of the selected tab off the main thread. The list is copied: the queue list is
     * the player's own queue, which playing from it replaces.
     */
    private void loadList() {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab gets the accent colour and the others are dimmed right away, before
            // the load finishes.
            tabs[i].setTextColor(ContextCompat.getColor(context, i == tab ? R.color.window_accent : R.color.window_text_dim));
        }
        // The generation, tab and callback are captured now, so the thread works for this request
        // even if the user switches tab or remove runs meanwhile.
        final int generation = ++loadGeneration;
        final int selected = tab;
        final FloatCallback source = callback;
        new Thread(() -> {
            List<Song> songs;
            switch (selected) {
                case TAB_FAVORITE:
                    songs = source.float_getFavoriteList();
                    break;
                case TAB_RECENT:
                    songs = source.float_getRecentlyList();
                    break;
                case TAB_ALL:
                    songs = source.float_getAllMusicList();
                    break;
                default:
                    songs = source.float_getQueueList();
                    break;
            }
            // A null list shows as empty. The ArrayList copy also keeps later changes to the
            // player's list out of the adapter.
            final List<Song> copy = songs == null ? new ArrayList<>() : new ArrayList<>(songs);
            handler.post(() -> {
                // Only the newest request may fill the list. For example, switching quickly from
                // Queue to All gives generations 1 and 2, and a late result for 1 is dropped.
                if (generation != loadGeneration) {
                    return;
                }
                adapter.setSongs(copy);
                if (selected == TAB_QUEUE) {
                    // Scrolls to the playing song only when its index falls inside the loaded
                    // list.
                    int position = source.float_getQueuePosition();
                    if (position >= 0 && position < copy.size()) {
                        list.scrollToPosition(position);
                    }
                }
            });
        }, "slideListLoader").start();
    }

    /**
     * Shows the loaded songs and highlights the row whose id equals the current song's id.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {
        private List<Song> songs = new ArrayList<>();
        private long currentId = -1;

        void setSongs(List<Song> songs) {
            // The list is replaced whole and every row is redrawn.
            this.songs = songs;
            notifyDataSetChanged();
        }

        void setCurrentId(long currentId) {
            this.currentId = currentId;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_window_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SongHolder holder, int position) {
            Song song = songs.get(position);
            holder.title.setText(song.getTitle());
            holder.title.setTextColor(ContextCompat.getColor(context, song.getId() == currentId ? R.color.window_accent : R.color.window_text));
            holder.artist.setText(song.getArtist());
            // Loading the cover is left to the player, which gets the row's ImageView each time
            // the row is bound.
            callback.float_loadItemCover(holder.cover, song.getAlbumId(), song.getId());
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time because the row may have moved since it was
                // bound. NO_POSITION means the row is no longer bound, and the click is dropped.
                int index = holder.getBindingAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    // The player gets its own copy as the new queue, so later list swaps in the
                    // adapter cannot change what it plays.
                    callback.float_playList(new ArrayList<>(songs), index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }

    /**
     * Holds one row's three views, looked up once when the row is inflated.
     */
    private static class SongHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView artist;

        SongHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.slide_item_cover);
            title = itemView.findViewById(R.id.slide_item_title);
            artist = itemView.findViewById(R.id.slide_item_artist);
        }
    }
}
