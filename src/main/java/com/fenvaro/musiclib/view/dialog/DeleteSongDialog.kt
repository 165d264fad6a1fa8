/*
 * On confirm, passes the song id to MusicProvider.deleteMusicById and waits for its listener. Only
 * on success does it edit the in-memory state on MusicApplication (the library list, the play
 * queue, the shuffled queue and the current index), adjust MusicService and broadcast so the
 * service and screens refresh. A failure only shows a toast; the callback hears nothing.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.delete.DeleteMusicHelper
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.PlaylistActions
import app.player.MusicApplication
import com.fenvaro.musiclib.service.MusicService
import model.Song
import res.R

/**
 * Asks, then deletes the song from the device (MediaStore, its file and the player's tables) and
 * takes it out of the play queue and the library list. When it was playing, the song that takes
 * its place plays, or playback stops with an empty queue.
 */
class DeleteSongDialog(private val activity: Activity, private val song: Song) : AlertDialog(activity) {

    interface Callback {
        fun onDeleted()
    }

    private var callback: Callback? = null

    init {
        setMessage(activity.getString(R.string.queue_delete_message, song.title))
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.queue_delete_song)) { _, _ -> delete() }
        // An empty handler: the button only closes the dialog.
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.queue_cancel)) { _, _ -> }
    }

    fun setCallback(callback: Callback?) { this.callback = callback }

    private fun delete() {
        MusicProvider.deleteMusicById(activity, song.id, object : DeleteMusicHelper.DeleteMusicListener {
            override fun onSuccess(list: List<Song>) {
                removeFromQueue()
                callback?.onDeleted()
            }

            override fun onFailed() {
                Toast.makeText(activity, R.string.queue_delete_failed, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun removeFromQueue() {
        val app = MusicApplication.getInstance()
        val actions = PlaylistActions.of(app)
        // Every library entry with the song's id is removed, not only the first.
        app.musicQueue.allSongs.removeAll { (it as Song).id == song.id }
        // Without a queue only the library list changes, and no broadcast is sent.
        val queue = app.playlist ?: return
        // Worked out before the queue changes, so the later choice between play, stop and a
        // position update knows whether the deleted song was current.
        val wasCurrent = app.currentSong?.id == song.id
        var index = app.currentIndex
        var i = 0
        // Removes every copy and shifts the index down once for each copy before it, so the same
        // song stays current. Example: [A, X, B, X, C] at index 4 (C), deleting X, leaves [A, B,
        // C] at index 2, still C. A copy at the index itself does not shift it, so the next song
        // slides in.
        while (i < queue.size) {
            if (queue[i].id == song.id) { queue.removeAt(i); if (i < index) index-- } else i++
        }
        app.shuffledPlaylist?.removeAll { it.id == song.id }
        // An empty queue resets to 0; otherwise the index is clamped. Deleting the last of three
        // songs while it played at index 2 leaves two songs and index 1.
        app.currentIndex = if (queue.isEmpty()) 0 else index.coerceIn(0, queue.size - 1)
        val service = MusicService.getInstance()
        if (wasCurrent) {
            // The deleted song was current: the service's mLastMusic is cleared, then play or, for
            // an empty queue, stop is broadcast.
            service?.mLastMusic = null
            activity.sendBroadcast(IntentHelper.newActionIntent(activity, if (queue.isEmpty()) actions.stopAction else actions.playAction))
        } else if (service != null) {
            // The current song stays, so only the service's stored position follows the shifted
            // index.
            service.mLastPosition = app.currentIndex
        }
        // Both refresh broadcasts go out whenever a queue exists.
        activity.sendBroadcast(IntentHelper.newActionIntent(activity, actions.updatePlaylistAction))
        activity.sendBroadcast(IntentHelper.newActionIntent(activity, actions.libraryChangedAction))
    }
}
