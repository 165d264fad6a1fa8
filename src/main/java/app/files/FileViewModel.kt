/*
 * Starts a video scan in the view model's scope once storage is usable, and reports any failure
 * once through a single-delivery event. A null result from refreshVideos means there was no error.
 * Each call launches another scan.
 */
package app.files

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.video.VideoRepository
import app.videos.SingleLiveEvent
import kotlinx.coroutines.launch

/** The video files on the device: once storage is ready they are scanned into the store; scan errors are reported. */
class FileViewModel(application: Application) : AndroidViewModel(application) {
    private val errorEvents = SingleLiveEvent<Exception>()

    fun getErrorEvents(): LiveData<Exception> = errorEvents

    fun onStorageReady() {
        viewModelScope.launch {
            VideoRepository.getInstance(getApplication()).refreshVideos()?.let { errorEvents.value = it }
        }
    }
}
