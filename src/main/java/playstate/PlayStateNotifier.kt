package playstate

/** Whether the player is playing now, for the screens that ask without a service at hand. */
class PlayStateNotifier private constructor() {
    @Volatile private var playing = false

    fun setPlaying(playing: Boolean) { this.playing = playing }
    fun isPlaying() = playing

    companion object {
        private val instance = PlayStateNotifier()
        @JvmStatic fun getInstance() = instance
    }
}
