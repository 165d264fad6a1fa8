/*
 * Builds a list dialog whose first row creates a playlist and whose other rows are the playlists
 * MusicProvider returns, in that order. Picking an existing row adds the songs at once. The first
 * row opens a second dialog for a name, creates the playlist, announces it, then adds to it. songs
 * and listener must be set before showing; they are plain fields and are not saved in the
 * fragment's arguments or state.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.PlaylistActions
import model.Song
import res.R

/**
 * Picks one of the user's playlists, or makes a new one, and appends the songs that it lacks.
 * The listener hears how many were added, or that the dialog was cancelled.
 */
class AddToPlaylistDialog : DialogFragment() {

    interface Listener {
        fun onAdded(count: Int)
        fun cancel()
    }

    /**
     * Starts as an empty list; setSongs replaces it with the caller's own list object.
     */
    private var songs: List<Song> = ArrayList()
    private var listener: Listener? = null

    fun setSongs(songs: List<Song>) { this.songs = songs }

    fun setListener(listener: Listener?) { this.listener = listener }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val playlists = MusicProvider.getPlaylists(ctx)
        // Row 0 is the "new playlist" entry, so row n maps to playlists[n - 1]. For example, with
        // playlists A and B the rows are [new, A, B], and a tap on row 2 adds to B's id (the
        // pair's first); the pair's second is the name shown.
        val names = arrayOf(getString(R.string.queue_new_playlist)) + playlists.map { it.second }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.queue_add_to_playlist)
            .setItems(names) { _, which -> if (which == 0) askName() else addTo(ctx, playlists[which - 1].first) }
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.cancel()
    }

    private fun askName() {
        // After the list dialog closes, the fragment may have no activity; then the pick is
        // dropped and the listener hears nothing.
        val activity = activity ?: return
        val input = EditText(activity).apply { setHint(R.string.queue_playlist_name) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.queue_new_playlist)
            .setView(input)
            .setPositiveButton(R.string.queue_ok) { _, _ ->
                val name = input.text.toString().trim()
                // A blank name is treated like a failed create: both give -1 or less and show the
                // "exists" toast. The button has already closed the prompt, so the listener hears
                // neither result.
                val id = if (name.isEmpty()) -1L else MusicProvider.createPlaylist(activity, name)
                if (id < 0) {
                    Toast.makeText(activity, R.string.queue_playlist_exists, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // A new playlist is announced twice, as created and as a change in counts, before
                // any song is added to it.
                activity.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).playlistCreatedAction()))
                activity.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).countsChangedAction()))
                addTo(activity, id)
            }
            .setNegativeButton(R.string.queue_cancel) { _, _ -> listener?.cancel() }
            .show()
    }

    /** Takes the context from its caller: after a pick the list dialog has already closed this fragment. */
    private fun addTo(ctx: Context, playlistId: Long) {
        // The toast, both broadcasts and the listener all use the count MusicProvider returns, not
        // songs.size.
        val added = MusicProvider.addSongsToPlaylist(ctx, playlistId, songs.map { it.id })
        Toast.makeText(ctx, ctx.getString(R.string.queue_added_count, added), Toast.LENGTH_SHORT).show()
        ctx.sendBroadcast(IntentHelper.newActionIntent(ctx, PlaylistActions.of(ctx).playlistChangedAction))
        ctx.sendBroadcast(IntentHelper.newActionIntent(ctx, PlaylistActions.of(ctx).playlistUpdatedAction()))
        listener?.onAdded(added)
        // Dismissing only while attached skips a fragment the list dialog already closed; allowing
        // state loss lets it run after the activity saved its state.
        if (isAdded) dismissAllowingStateLoss()
    }
}
