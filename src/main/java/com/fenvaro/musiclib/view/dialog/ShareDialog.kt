/*
 * On share, builds an ACTION_SEND intent carrying the song's audio uri and starts it inside a
 * chooser. The callback hears cancel from the negative button, failure when there is no song or no
 * app to start, and success otherwise. The share button is tinted when the dialog shows, because
 * only then does getButton have a button to return.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import model.Song
import res.R

/** Offers to share the song's audio file through the apps that take audio; color tints the share button. */
class ShareDialog(private val activity: Activity, private val song: Song?, private val color: Int) : AlertDialog(activity) {

    interface Callback {
        fun onCancel()
        fun onFailure()
        fun onSuccess()
    }

    private var callback: Callback? = null

    init {
        setTitle(R.string.queue_share_via)
        setMessage(song?.title ?: "")
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.queue_share)) { _, _ -> share() }
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.queue_cancel)) { _, _ -> callback?.onCancel() }
        setOnShowListener { getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(activity, color)) }
    }

    fun setCallback(callback: Callback?) { this.callback = callback }

    private fun share() {
        // With no song the share fails at once.
        val s = song ?: run { callback?.onFailure(); return }
        // A song without its own uri falls back to the MediaStore audio item with its id, e.g. id
        // 42 gives the external audio content uri ending in /42.
        val uri = s.uri ?: ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, s.id)
        val send = Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TITLE, s.title).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.queue_share_via)))
            // onSuccess means the chooser started, not that the file was sent; leaving the chooser
            // without a pick still counts.
            callback?.onSuccess()
        } catch (e: ActivityNotFoundException) {
            // Reached only when nothing can start the chooser intent.
            callback?.onFailure()
        }
    }
}
