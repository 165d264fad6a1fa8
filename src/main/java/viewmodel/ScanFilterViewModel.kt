/*
 * Holds the scan filter screen's scanning flag and the songs that the last scan found. scanMusic
 * saves the duration, reloads the full play queue, refreshes the app's queue with the result and
 * then publishes it. The flag is set by the screen itself, not by scanMusic.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.music.MusicRepository
import app.player.MusicApplication
import model.Song
import util.ScanPrefs

/**
 * The scan filter screen's state: whether a scan runs, and the songs that the last scan found.
 * A scan stores the minimum duration, reads the library again (MusicProvider leaves out the songs
 * shorter than it) and hands the result to the app's queue.
 */
class ScanFilterViewModel : ViewModel() {
    private val musicList = MutableLiveData<List<Song>>()
    private val scanning = MutableLiveData(false)

    fun getMusicList(): LiveData<List<Song>> = musicList
    fun getScanningState(): LiveData<Boolean> = scanning
    /**
     * A flag that has never been set counts as not scanning.
     */
    fun isScanning(): Boolean = scanning.value == true
    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setScanning(scanning: Boolean) { this.scanning.value = scanning }

    /** Runs off the main thread. */
    fun scanMusic(context: Context, durationSeconds: Int) {
        // The duration is saved before the reload so that the reload already applies it.
        ScanPrefs.setFilterDuration(context, durationSeconds)
        val songs = MusicRepository.getPlayQueueAll(context.applicationContext)
        // With no application instance, the queue is left as it was but the songs are still
        // published.
        MusicApplication.getInstance()?.musicQueue?.refreshMusicList(songs)
        musicList.postValue(songs)
    }
}
