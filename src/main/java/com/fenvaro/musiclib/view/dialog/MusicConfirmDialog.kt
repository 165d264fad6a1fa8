/*
 * Puts an EditText into an AlertDialog. OK trims the text and calls MusicProvider.createPlaylist;
 * only a success broadcasts the created and counts-changed actions and passes the trimmed name to
 * the callback. A blank name or a failed create shows the "exists" toast, and the buttons have
 * closed the dialog either way.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.PlaylistActions
import app.player.R

/** Asks a new playlist's name and makes the playlist; the callback hears the name. */
class MusicConfirmDialog(private val activity: Activity) : AlertDialog(activity) {
    private var callback: ((String) -> Unit)? = null
    /**
     * With a view id, the platform can save and restore the typed text with the dialog's view
     * state.
     */
    private val input = EditText(activity).apply { setHint(R.string.queue_playlist_name); id = R.id.playlistName }

    init {
        setTitle(R.string.queue_new_playlist)
        setView(input)
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.queue_ok)) { _, _ -> create(input.text.toString().trim()) }
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.queue_cancel)) { _, _ -> }
    }

    fun setCallback(callback: (String) -> Unit) { this.callback = callback }

    private fun create(name: String) {
        // A result below 0 from createPlaylist counts as failure, the same as an empty name.
        if (name.isEmpty() || MusicProvider.createPlaylist(activity, name) < 0) {
            Toast.makeText(activity, R.string.queue_playlist_exists, Toast.LENGTH_SHORT).show()
            return
        }
        activity.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).playlistCreatedAction()))
        activity.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).countsChangedAction()))
        // The callback receives the name, not the new playlist's id.
        callback?.invoke(name)
    }
}
