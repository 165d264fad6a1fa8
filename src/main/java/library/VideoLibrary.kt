/*
 * Keeps the one registered callback in a static instance; getInstance is null until init runs, and
 * a later init replaces it.
 */
package library

import android.app.Application
import videomodule.VideoModuleCallback

/** The video module's link to its host app: the app's VideoModuleCallback, registered at start. */
class VideoLibrary private constructor(private val callback: VideoModuleCallback) {
    fun getCallback(): VideoModuleCallback = callback

    companion object {
        private var instance: VideoLibrary? = null

        @JvmStatic
        fun getInstance(): VideoLibrary? = instance

        @JvmStatic
        fun init(application: Application, callback: VideoModuleCallback) {
            // Set before onApplicationCreate, so the callback can already reach getInstance.
            instance = VideoLibrary(callback)
            callback.onApplicationCreate(application)
        }
    }
}
