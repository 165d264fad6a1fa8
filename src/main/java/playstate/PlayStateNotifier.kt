/*
 * Holds one process-wide playing flag and passes each real change to the registered listeners;
 * setting the same value again notifies nobody.
 */
package playstate

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the player is playing now, for the screens that ask without a service at hand; the
 * registered listeners hear each change.
 */
class PlayStateNotifier private constructor() {
    @Volatile private var playing = false
    /**
     * The copy-on-write list lets listeners register or unregister from other threads, or from
     * inside a callback, while setPlaying walks its own snapshot.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    /** Told on the thread that set the state. */
    interface Listener {
        fun onPlayingChanged(playing: Boolean)
    }

    fun setPlaying(playing: Boolean) {
        val changed = this.playing != playing
        this.playing = playing
        if (changed) listeners.forEach { it.onPlayingChanged(playing) }
    }
    fun isPlaying() = playing

    fun register(listener: Listener) { if (!listeners.contains(listener)) listeners.add(listener) }
    fun unregister(listener: Listener) { listeners.remove(listener) }

    companion object {
        private val instance = PlayStateNotifier()
        @JvmStatic fun getInstance() = instance
    }
}
