/*
 * Connects the home-screen music widget to whichever app and player implementations have
 * registered. updateAll rebuilds each widget instance from the player's current State. updateState
 * changes only the play icon and the progress bar through a partial update. Button taps arrive as
 * one of the COMMAND_ actions and go to perform, which sends them to the player or else opens the
 * app. Both sides are static and volatile, so registration and widget updates can happen on
 * different threads.
 */
package widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenvaro.musicwidget.activity.WidgetOnePixelActivity;
import com.fenvaro.musicwidget.provider.MusicWidgetProvider;

import res.R;

/**
 * Links the home-screen music widget with the app and the player. The application registers the
 * App side (rating, opening the app) and the playing service registers the Player side (the song
 * and its state, the widget's buttons); the service then calls updateAll when the song changes
 * and updateState when only the play state or progress does.
 */
public final class WidgetRegistry {
    /**
     * Used as the intent action of each button and passed back to perform.
     */
    public static final String COMMAND_PLAY_PAUSE = "widget_play_pause";
    public static final String COMMAND_NEXT = "widget_next";
    public static final String COMMAND_PREVIOUS = "widget_previous";
    public static final String COMMAND_OPEN = "widget_open";

    /** The application's side. */
    public interface App {
        /** Asks the user to rate the app in the app store. */
        void rateApp(Activity activity);

        /** The intent that opens the app. */
        Intent getLaunchIntent(Context context);
    }

    /** The player's side. */
    public interface Player {
        /** The current song and state; null when there is no player to ask. */
        State getState(Context context);

        /** Runs one of the COMMAND_ buttons; false when there is no player to run it. */
        boolean perform(String command);
    }

    /** What a widget shows. title is null without a current song. */
    public static final class State {
        public final String title;
        public final String artist;
        public final boolean playing;
        public final long position;
        public final long duration;

        public State(String title, String artist, boolean playing, long position, long duration) {
            this.title = title;
            this.artist = artist;
            this.playing = playing;
            this.position = position;
            this.duration = duration;
        }
    }

    /**
     * Volatile, so a side registered on one thread is seen by update and perform calls on another;
     * each register replaces the previous value.
     */
    private static volatile App app;
    private static volatile Player player;

    private WidgetRegistry() {
    }

    public static void register(App app) {
        WidgetRegistry.app = app;
    }

    public static void register(Player player) {
        WidgetRegistry.player = player;
    }

    public static void rateApp(Activity activity) {
        if (app != null) {
            app.rateApp(activity);
        }
    }

    /** Redraws every music widget: song, play state, progress and buttons. */
    public static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MusicWidgetProvider.class));
        // With no widget placed on any home screen, nothing is built.
        if (ids.length == 0) {
            return;
        }
        State state = player != null ? player.getState(context) : null;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        // A state without a title is drawn like no state: a placeholder title and an empty artist.
        boolean hasSong = state != null && state.title != null;
        views.setTextViewText(R.id.widget_title, hasSong ? state.title : context.getString(R.string.window_no_music));
        views.setTextViewText(R.id.widget_artist, hasSong ? state.artist : "");
        applyState(views, state);
        // Each button has its own request code and action, so the four PendingIntents stay
        // separate and FLAG_UPDATE_CURRENT never merges one into another.
        views.setOnClickPendingIntent(R.id.widget_title, command(context, COMMAND_OPEN, 0));
        views.setOnClickPendingIntent(R.id.widget_previous, command(context, COMMAND_PREVIOUS, 1));
        views.setOnClickPendingIntent(R.id.widget_play, command(context, COMMAND_PLAY_PAUSE, 2));
        views.setOnClickPendingIntent(R.id.widget_next, command(context, COMMAND_NEXT, 3));
        // A full update replaces every view, including the click intents set above.
        manager.updateAppWidget(ids, views);
    }

    /** Redraws only the play button and the progress of every music widget. */
    public static void updateState(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MusicWidgetProvider.class));
        if (ids.length == 0) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        applyState(views, player != null ? player.getState(context) : null);
        // A partial update keeps the title, the artist and the click intents already on the widget
        // and changes only the views set here.
        manager.partiallyUpdateAppWidget(ids, views);
    }

    /**
     * A widget button: the player runs it, or, with no player, the app opens (and starts one).
     */
    public static void perform(Context context, String command) {
        Player current = player;
        // The checks run left to right: COMMAND_OPEN always opens the app, and so does a missing
        // player or one that returns false. A player that handles the command stops here.
        if (COMMAND_OPEN.equals(command) || current == null || !current.perform(command)) {
            if (app != null) {
                Intent intent = app.getLaunchIntent(context);
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        }
    }

    private static void applyState(RemoteViews views, State state) {
        // With no state, the widget shows the play icon and empty progress.
        boolean playing = state != null && state.playing;
        views.setImageViewResource(R.id.widget_play, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The result is per mille: position 90000 of duration 180000 gives 500. A position past
        // the end is capped at 1000, and a duration of 0 gives 0 rather than a division by zero.
        int progress = state != null && state.duration > 0 ? (int) (Math.min(state.position, state.duration) * 1000 / state.duration) : 0;
        views.setProgressBar(R.id.widget_progress, 1000, progress, false);
    }

    /**
     * The buttons go through WidgetOnePixelActivity, which may start the player from the
     * background.
     */
    private static PendingIntent command(Context context, String command, int requestCode) {
        // The action carries the command, and NEW_TASK is needed because the activity is started
        // from outside any task.
        Intent intent = new Intent(context, WidgetOnePixelActivity.class).setAction(command)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; the intent
        // needs no filling in by the launcher.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
