/*
 * Binds a MediaBrowserCompat to the application's service class. Once it connects, it builds a
 * MediaControllerCompat from the session token and relays that controller's playback, metadata and
 * session-end events to the two callbacks. Callers pair connect() with disconnect(). Custom
 * actions sent while unconnected wait in pendingActions and go out in order on connection.
 */
package media

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.player.MusicApplication

/**
 * Connects a screen to the player's media session through the music service, and passes the
 * session's changes on. An activity gets the controller as its media controller.
 */
class MediaConnector(
    private val context: Context,
    private val playbackCallback: PlaybackCallback,
    private val metadataCallback: MetadataCallback
) {
    interface PlaybackCallback {
        fun onControllerConnected(controller: MediaControllerCompat)
        fun onPlaybackStateChanged(state: PlaybackStateCompat)
        fun onSessionDestroyed()
        fun onSessionReset()
    }

    interface MetadataCallback {
        fun onMetadataChanged(metadata: MediaMetadataCompat)
        fun onCoverChanged(metadata: MediaMetadataCompat)
    }

    private var controller: MediaControllerCompat? = null
    /**
     * Holds actions queued while the browser is unconnected; duplicates are kept, and each one is
     * sent once on connection.
     */
    private val pendingActions = ArrayList<Pair<String, Bundle>>()

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) { state?.let { playbackCallback.onPlaybackStateChanged(it) } }
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // Null metadata is dropped; otherwise both metadata callbacks get the same object.
            metadata ?: return
            metadataCallback.onMetadataChanged(metadata)
            metadataCallback.onCoverChanged(metadata)
        }
        override fun onSessionDestroyed() = playbackCallback.onSessionDestroyed()
    }

    private val browser: MediaBrowserCompat = MediaBrowserCompat(context,
        ComponentName(context, MusicApplication.getInstance().serviceClass), object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                val connected = MediaControllerCompat(context, sessionToken())
                connected.registerCallback(controllerCallback)
                controller = connected
                (context as? Activity)?.let { MediaControllerCompat.setMediaController(it, connected) }
                playbackCallback.onControllerConnected(connected)
                // The session's current metadata and state are replayed through
                // controllerCallback, so the screen fills in without waiting for the next change.
                connected.metadata?.let { controllerCallback.onMetadataChanged(it) }
                connected.playbackState?.let { controllerCallback.onPlaybackStateChanged(it) }
                // Queued actions go out only after the controller is set up, in the order they
                // were queued, and then the queue empties.
                pendingActions.forEach { (action, extras) -> browser.sendCustomAction(action, extras, null) }
                pendingActions.clear()
            }

            override fun onConnectionSuspended() {
                // Until a new connection builds a controller, no controller events reach the
                // screen.
                dropController()
                playbackCallback.onSessionReset()
            }
        }, null)

    private fun sessionToken(): MediaSessionCompat.Token = browser.sessionToken

    fun connect() {
        // Calling connect again while connected does nothing.
        if (!browser.isConnected) browser.connect()
    }

    /** Hands a command to the service once connected (MediaBrowserServiceCompat.onCustomAction). */
    fun sendCustomAction(action: String, extras: Bundle) {
        if (browser.isConnected) browser.sendCustomAction(action, extras, null) else pendingActions.add(action to extras)
    }

    fun disconnect() {
        // The callback is unregistered before the browser disconnects, so this connector stops
        // relaying events.
        dropController()
        browser.disconnect()
    }

    private fun dropController() {
        controller?.unregisterCallback(controllerCallback)
        controller = null
    }
}
