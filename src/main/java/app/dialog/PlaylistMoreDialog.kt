/*
 * Lists the actions for one playlist and carries them out against MusicRepository, PlaylistHelper
 * and the player's queue. pageKey chooses the mode: "playlist_music" is a user playlist with five
 * actions, and any other key offers only play, over recently added songs or the play history. Each
 * change ends in changed, which broadcasts the update and the counts and then tells the listener.
 * Call setPlaylist, setPageKey and setListener before showing, because they are plain fields.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.MusicRepository
import app.music.PlaylistActions
import app.player.MusicApplication
import app.player.R
import com.fenvaro.musiclib.view.dialog.MusicOperatingDialog
import data.OperatingData
import model.Playlist
import util.PlaylistHelper

/**
 * A playlist's More menu in the playlists page: play it, and for the user's own playlists rename,
 * fill (add songs), edit (remove songs) and delete. The listener hears every change.
 */
class PlaylistMoreDialog : DialogFragment() {
    interface Listener {
        fun onChanged()
        fun onNameChanged(name: String)
    }

    private var playlist: Playlist? = null
    private var pageKey = "playlist_music"
    private var listener: Listener? = null

    fun setPlaylist(playlist: Playlist?) { this.playlist = playlist }
    fun setPageKey(pageKey: String) { this.pageKey = pageKey }
    fun setListener(listener: Listener?) { this.listener = listener }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val own = pageKey == "playlist_music"
        // The string ids serve as both labels and action keys: which indexes this array, and
        // onItem switches on the id it gets back, so a label and its action cannot drift apart.
        val items = if (own) intArrayOf(R.string.playlist_play, R.string.playlist_rename, R.string.playlist_add_songs, R.string.playlist_edit, R.string.queue_delete_song)
        else intArrayOf(R.string.playlist_play)
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString("playlistName") ?: playlist?.name)
            .setItems(items.map { getString(it) }.toTypedArray()) { _, which -> onItem(items[which]) }
            .create()
    }

    /**
     * Picks the song source by page. A missing playlist reads playlist id 0, and every key other
     * than the two named falls to the play history.
     */
    private fun songs(context: Context) = when (pageKey) {
        "playlist_music" -> MusicRepository.getPlaylistSongs(context, playlist?.id ?: 0)
        "playlist_recently_added_music" -> MusicRepository.getRecentlyAdded(context)
        else -> MusicRepository.getPlayHistory(context)
    }

    private fun onItem(item: Int) {
        // These guards cover every action, so even play on a history page does nothing without a
        // playlist object.
        val activity = activity ?: return
        val playlist = playlist ?: return
        when (item) {
            R.string.playlist_play -> {
                val songs = songs(activity)
                // An empty source leaves the current queue untouched.
                if (songs.isEmpty()) return
                val app = MusicApplication.getInstance()
                app.replacePlaylist(songs)
                // The queue restarts at its first song before the play broadcast goes out, so
                // playback begins from the top.
                app.currentIndex = 0
                PlaylistHelper.setPlayingPlaylist(activity, playlist.id)
                activity.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).playAction))
            }
            R.string.playlist_rename -> {
                val input = EditText(activity).apply { setText(playlist.name); id = R.id.playlistName }
                AlertDialog.Builder(activity).setTitle(R.string.playlist_rename).setView(input)
                    .setPositiveButton(R.string.queue_ok) { _, _ ->
                        val name = input.text.toString().trim()
                        // A blank name, or a rename that PlaylistHelper refuses, closes the prompt
                        // with nothing reported.
                        if (name.isNotEmpty() && PlaylistHelper.renamePlaylist(activity, playlist.id, name)) {
                            listener?.onNameChanged(name)
                            changed(activity)
                        }
                    }
                    .setNegativeButton(R.string.queue_cancel, null).show()
            }
            // Adding offers the whole library, while removing offers only the playlist's own
            // songs; the type string and the removeOperating flag tell the editor which mode it is
            // in.
            R.string.playlist_add_songs -> edit(MusicRepository.getAllSongs(activity), "add_music_playlist", false)
            R.string.playlist_edit -> edit(MusicRepository.getPlaylistSongs(activity, playlist.id), "home_playlist", true)
            R.string.queue_delete_song -> {
                playlist.isChecked = true
                PlaylistHelper.deletePlaylists(activity, listOf(playlist))
                // Deletion broadcasts the deleted action in place of the default updated one,
                // still followed by the counts action.
                changed(activity, PlaylistActions.of(activity).playlistDeletedAction())
            }
        }
    }

    /** Opens the multi-select editor on the songs, to add them to this playlist or take them out. */
    private fun edit(songs: List<model.Song>, type: String, remove: Boolean) {
        val activity = activity ?: return
        val dialog = MusicOperatingDialog()
        dialog.setMusicList(OperatingData().apply { setItems(songs) }, type, false)
        dialog.arguments = Bundle().apply {
            // The editor gets the playlist id through its arguments, or 0 when no playlist is set.
            putLong("libraryPlayId", playlist?.id ?: 0)
            putBoolean("removeOperating", remove)
        }
        dialog.setOperatingListener(object : MusicOperatingDialog.OperatingListener {
            // Every editor outcome, whether a delete, change, refresh or removal, ends in the same
            // changed call.
            override fun onMusicDeleted(musics: List<model.Song>?) = changed(activity)
            override fun onMusicChanged(musics: List<model.Song>?) = changed(activity)
            override fun onRefresh(musics: List<model.Song>?) = changed(activity)
            override fun onMusicRemoved(musics: List<model.Song>?) = changed(activity)
        })
        dialog.show(parentFragmentManager, "OperatingFragmentDialog")
    }

    /**
     * Sends the given action, which is the updated action unless told otherwise, then the counts
     * action, and calls onChanged last so the listener reloads after both broadcasts are out.
     */
    private fun changed(context: Context, action: String = PlaylistActions.of(context).playlistUpdatedAction()) {
        context.sendBroadcast(IntentHelper.newActionIntent(context, action))
        context.sendBroadcast(IntentHelper.newActionIntent(context, PlaylistActions.of(context).countsChangedAction()))
        listener?.onChanged()
    }
}
