/*
 * Handles a permission answer by refreshing the video repository when every requested permission
 * was granted.
 */
package permissions

import android.app.Application
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import app.video.VideoRepository
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** A storage permission answered from a video page: once granted, the video store scans MediaStore. */
object PermissionResults {
    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, grantResults: IntArray) {
        // Any request code counts; an empty result, which a cancelled request gives, refreshes
        // nothing.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            val repository = VideoRepository.getInstance(fragment.requireActivity().application as Application)
            // refreshVideos runs in a coroutine on the main dispatcher.
            MainScope().launch { repository.refreshVideos() }
        }
    }
}
