/*
 * buildNotification creates the channel if needed, reads the title from the session's metadata and
 * wires each action to a package-limited broadcast; cancelNotification removes the notification
 * and detach cancels every intent made so far.
 */
package manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fenvaro.video.videoplayercore.R

/**
 * The background audio's notification: the session's title, previous / play / pause / next / close
 * actions and a tap that opens the player, each a broadcast to the receiver that AudioPlayService registers.
 */
class NotificationHelper {
    /**
     * Every intent built goes here so that detach can cancel them all; the list grows by six on
     * each build until detach clears it.
     */
    private val pendingIntents = mutableListOf<PendingIntent>()

    fun buildNotification(context: Context, id: Int, session: MediaSessionCompat, ongoing: Boolean): Notification {
        val channelId = "audio_play"
        // Channels exist only from API level O on, so older versions skip this; low importance
        // keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, context.getString(R.string.audio_play_channel), NotificationManager.IMPORTANCE_LOW)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        // With no metadata yet, e.g. before saveVideo, the title is null and the notification
        // shows none.
        val title = session.controller.metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        // Actions are indexed in the order they are added: previous 0, play 1, pause 2, next 3,
        // close 4, so the compact view's 1, 2 and 3 are play, pause and next.
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.audio_notify_icon)
            .setContentTitle(title)
            .setOngoing(ongoing)
            .setContentIntent(broadcast(context, id, "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION"))
            .addAction(R.drawable.audio_notify_prev, context.getString(R.string.audio_play_previous),
                broadcast(context, id + 1, "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_PREV"))
            .addAction(R.drawable.audio_notify_play, context.getString(R.string.audio_play_play),
                broadcast(context, id + 2, "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_START_OR_RESUME"))
            .addAction(R.drawable.audio_notify_pause, context.getString(R.string.audio_play_pause),
                broadcast(context, id + 3, "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_PAUSE"))
            .addAction(R.drawable.audio_notify_next, context.getString(R.string.audio_play_next),
                broadcast(context, id + 4, "com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_NEXT"))
            .addAction(R.drawable.audio_notify_close, context.getString(R.string.audio_play_close),
                broadcast(context, id + 5, "com.fenvaro.video.videoplayercore.MSG_EXIT_NOTIFICATION"))
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(session.sessionToken)
                    .setShowActionsInCompactView(1, 2, 3)
            )
            .build()
    }

    private fun broadcast(context: Context, requestCode: Int, action: String): PendingIntent {
        // setPackage limits the broadcast to this app's own receivers; each action gets its own
        // request code, from id to id + 5, so id 10 uses 10 to 15.
        val intent = Intent(action).setPackage(context.packageName)
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever sends it, and
        // FLAG_UPDATE_CURRENT updates a matching existing intent instead of making a second one.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            .also { pendingIntents.add(it) }
    }

    fun cancelNotification(context: Context, id: Int) {
        // Removes only the notification; the intents stay valid until detach.
        NotificationManagerCompat.from(context).cancel(id)
    }

    /** Cancels the actions' intents, so a notification left behind no longer reaches the receiver. */
    fun detach(context: Context) {
        pendingIntents.forEach { it.cancel() }
        pendingIntents.clear()
    }
}
