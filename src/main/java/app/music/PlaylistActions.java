/*
 * Builds broadcast action strings from the package name, then ".action.", then an event word, so a
 * package named p gives "p.action.PLAY". Many getters are aliases that return another getter's
 * string. An IntentFilter matches the exact string, so a receiver registered under one name also
 * gets intents sent under any of its aliases. of makes a fresh instance each time and each getter
 * builds a new String, so compare results with equals, not ==. LyricActions reuses the same prefix
 * through an instance of its own.
 */
package app.music;

import android.content.Context;

/**
 * The broadcast actions of the player, one string per event, each prefixed with the app's package
 * so that they stay inside this app. Different getters that name the same event return the same
 * string; names that a receiver tells apart have strings of their own.
 */
public final class PlaylistActions {
    private final String prefix;

    private PlaylistActions(Context context) {
        // The prefix is built once per instance; of calls getPackageName again for each new
        // instance.
        this.prefix = context.getPackageName() + ".action.";
    }

    public static PlaylistActions of(Context context) {
        return new PlaylistActions(context);
    }

    /**
     * Every action string goes through here, so a change to this format changes all of them,
     * LyricActions' included.
     */
    private String action(String event) {
        return prefix + event;
    }

    // commands to the service
    public String getPlayAction() { return action("PLAY"); }
    /**
     * Same string as getPlayAction, so a receiver can't tell play-pause from play by the action
     * alone.
     */
    public String getPlayPauseAction() { return getPlayAction(); }
    public String getPauseAction() { return action("PAUSE"); }
    public String getNextAction() { return action("NEXT"); }
    public String getPreviousAction() { return action("PREVIOUS"); }
    public String getStopAction() { return action("STOP"); }
    public String getExitAction() { return action("EXIT"); }
    public String getFavoriteAction() { return action("FAVORITE"); }
    public String getPlayModeAction() { return action("PLAY_MODE"); }
    /**
     * Switching mode shares PLAY_MODE with the repeat and shuffle getters further down.
     */
    public String getSwitchModeAction() { return getPlayModeAction(); }
    public String getListPositionAction() { return action("LIST_POSITION"); }
    public String getInitAction() { return action("INIT"); }
    public String getNotifyAction() { return action("NOTIFY"); }
    public String getCancelPermissionAction() { return action("CANCEL_PERMISSION"); }
    public String getSlideAction() { return action("SLIDE"); }
    public String getRemoveSlideAction() { return action("REMOVE_SLIDE"); }
    public String getLyricWindowAction() { return action("LYRIC_WINDOW"); }
    public String getRemoveLyricAction() { return action("REMOVE_LYRIC"); }
    public String getLyricsRefreshAction() { return action("LYRICS_REFRESH"); }
    /**
     * REFRESH also carries the queue sheet's clear events, through getClearAction and
     * getClearQueueAction, as well as refreshAction and getRefresh.
     */
    public String getRefreshAction() { return action("REFRESH"); }
    public String getRefreshWidgetAction() { return action("REFRESH_WIDGET"); }
    public String getSettingsAction() { return action("SETTINGS"); }
    public String getSettingsChangedAction() { return action("SETTINGS_CHANGED"); }
    public String getSensitivityAction() { return action("SENSITIVITY"); }
    public String getCutSongsAction() { return action("CUT_SONGS"); }
    public String getIgnoreAction() { return action("IGNORE"); }
    public String getSdk31Action() { return action("SDK31"); }
    public String getCloseSettingsAction() { return action("CLOSE_SETTINGS"); }

    // events the service reports
    public String getReadyAction() { return action("READY"); }
    /**
     * MUSIC_INFO_CHANGED is the most shared string: song change, update, meta change, index change
     * and position change all resolve to it.
     */
    public String getUpdateMusicInfoAction() { return action("MUSIC_INFO_CHANGED"); }
    public String getUpdateAction() { return getUpdateMusicInfoAction(); }
    public String getMusicChangedAction() { return getUpdateMusicInfoAction(); }
    public String getUpdatePlayStateAction() { return action("PLAY_STATE_CHANGED"); }
    public String getPlayStateAction() { return getUpdatePlayStateAction(); }
    /**
     * Three names here resolve to PLAY_STATE_CHANGED, and getPlayStateChangedAction below does
     * too.
     */
    public String getSecondaryAction() { return getUpdatePlayStateAction(); }
    public String getPlayingAction() { return action("PLAYING"); }
    public String getPausedAction() { return action("PAUSED"); }
    public String getCompleteAction() { return action("COMPLETE"); }
    public String getDestroyAction() { return action("DESTROY"); }
    public String getUpdatePlaylistAction() { return action("PLAYLIST_CHANGED"); }
    public String getFavoriteChangedAction() { return action("FAVORITE_CHANGED"); }
    public String getSongListAction() { return action("SONG_LIST"); }
    public String getSlideRemovedAction() { return action("SLIDE_REMOVED"); }
    public String getLibraryChangedAction() { return action("LIBRARY_CHANGED"); }
    public String getLocalMusicUpdatedAction() { return action("LOCAL_MUSIC_UPDATED"); }
    public String getEqChangeAction() { return action("EQ_CHANGE"); }
    public String getEqCloseAction() { return action("EQ_CLOSE"); }

    // the queue sheet's events
    public String getRemoveAction() { return getPlayAction(); }
    public String getQueueAction() { return getUpdatePlaylistAction(); }
    public String getPlaylistChangedAction() { return getUpdatePlaylistAction(); }
    /**
     * Clear sends REFRESH and queue-empty sends STOP, and getRemoveAction above sends PLAY, so
     * these queue events reach every receiver of those general events.
     */
    public String getClearAction() { return getRefreshAction(); }
    public String getQueueEmptyAction() { return getStopAction(); }
    public String getSongChangedAction() { return getUpdateMusicInfoAction(); }


    // the library pages' events (each page names them its own way)
    public String getListChangedAction() { return action("LIST_CHANGED"); }
    /**
     * Most of the page-specific names below fold into LIBRARY_CHANGED, MUSIC_INFO_CHANGED or
     * PLAYLIST_CHANGED. So a LIBRARY_CHANGED receiver hears song, track and sort-order changes
     * alike.
     */
    public String getAutoPlayAction() { return action("AUTO_PLAY"); }
    /** The user's playlists were made, renamed, filled, emptied or deleted. */
    public String getPlaylistsChangedAction() { return action("PLAYLISTS_CHANGED"); }
    public String libraryChangedAction() { return getLibraryChangedAction(); }
    public String playlistChangedAction() { return getUpdatePlaylistAction(); }
    public String listChangedAction() { return getListChangedAction(); }
    public String refreshAction() { return getRefreshAction(); }
    public String playAction() { return getPlayAction(); }
    public String autoPlayAction() { return getAutoPlayAction(); }
    public String getRefresh() { return getRefreshAction(); }
    public String getSongsChanged() { return getLibraryChangedAction(); }
    public String songsChangedAction() { return getLibraryChangedAction(); }
    /** A page's sort order or view mode changed: the lists load again. */
    public String currentAction() { return getLibraryChangedAction(); }
    public String getIntentAction() { return getLibraryChangedAction(); }
    /**
     * RELOAD has its own string, so it never reaches LIBRARY_CHANGED receivers.
     */
    public String reloadAction() { return action("RELOAD"); }
    public String tracksChangedAction() { return getLibraryChangedAction(); }
    public String currentIndexChangedAction() { return getUpdateMusicInfoAction(); }
    public String playPositionAction() { return getUpdateMusicInfoAction(); }
    public String clearSelectionAction() { return action("CLEAR_SELECTION"); }
    public String scrollAction() { return action("SCROLL"); }
    /**
     * resumeAction and autoPlayAction both send AUTO_PLAY, so one receiver handles both.
     */
    public String resumeAction() { return getAutoPlayAction(); }
    /**
     * Creation shares PLAYLISTS_CHANGED with getPlaylistsChangedAction. Deletion, update and count
     * changes each have a separate string, so one action can't catch all four.
     */
    public String playlistCreatedAction() { return getPlaylistsChangedAction(); }
    public String playlistDeletedAction() { return action("PLAYLIST_DELETED"); }
    public String playlistUpdatedAction() { return action("PLAYLIST_UPDATED"); }
    public String countsChangedAction() { return action("PLAYLIST_COUNTS_CHANGED"); }
    // the now-playing pages' events
    public String getMetaChangedAction() { return getUpdateMusicInfoAction(); }
    public String getPlayStateChangedAction() { return getUpdatePlayStateAction(); }
    public String getQueueChangedAction() { return getUpdatePlaylistAction(); }
    public String getRepeatModeChangedAction() { return getPlayModeAction(); }
    public String getShuffleModeChangedAction() { return action("SHUFFLE_MODE_CHANGED"); }
    /**
     * Repeat and shuffle both send PLAY_MODE, so a PLAY_MODE receiver can't tell which one
     * changed; only getShuffleModeChangedAction sends SHUFFLE_MODE_CHANGED.
     */
    public String getRepeatAction() { return getPlayModeAction(); }
    public String getShuffleAction() { return getPlayModeAction(); }
    public String getLyricsResetAction() { return getLyricsRefreshAction(); }
    /**
     * A sorted list reports as SONG_LIST.
     */
    public String getListSortedAction() { return getSongListAction(); }
    public String getPositionChangedAction() { return getListPositionAction(); }
    public String getSongRefreshAction() { return action("SONG_REFRESH"); }
    /**
     * Clearing the queue resolves through getClearAction to REFRESH.
     */
    public String getClearQueueAction() { return getClearAction(); }
    public String getLyricsChangedAction() { return action("LYRICS_CHANGED"); }
    public String getSeekAction() { return action("SEEK"); }

    /** The desktop lyric's style events. */
    public static final class LyricActions {
        /**
         * A PlaylistActions of its own gives the same package prefix; the outer class's private
         * action method is reachable from this nested class.
         */
        private final PlaylistActions actions;

        private LyricActions(Context context) {
            this.actions = PlaylistActions.of(context);
        }

        public static LyricActions of(Context context) {
            return new LyricActions(context);
        }

        /**
         * For a package p this gives "p.action.LYRIC_STYLE".
         */
        public String getLyricStyleAction() { return actions.action("LYRIC_STYLE"); }
    }
}
