/*
 * Handles a failed deletion. On Android 10 and later, a RecoverableSecurityException becomes an
 * IntentSenderRequest that is launched through the fragment's launcher so the user can grant
 * access. Every other case shows a delete-failed toast.
 */
package app.videolibrary

import android.app.RecoverableSecurityException
import android.os.Build
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import app.resources.R
import kotlinx.coroutines.CoroutineScope

internal class RecoverableDeleteTask(
    private val exception: Exception,
    private val fragment: VideoLibraryFragment,
) {
    suspend fun CoroutineScope.run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only this exception type carries a userAction whose intent sender can ask the user
            // for permission.
            if (exception is RecoverableSecurityException) {
                try {
                    val userAction = exception.userAction
                    val intentSender = userAction.actionIntent.intentSender
                    val request = IntentSenderRequest.Builder(intentSender).build()
                    fragment.intentSenderLauncher.launch(request)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.covl_deletad_failed,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        } else {
            Toast.makeText(
                fragment.requireContext(),
                R.string.covl_deletad_failed,
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
