/*
 * Starts encryption for the item at index. With no path, it first shows a confirm dialog, and the
 * dialog's OK reaches the encrypt helper through EncryptChoiceHandler. With a path, it goes to the
 * helper directly.
 */
package app.videolibrary

import android.text.TextUtils
import app.progress.DialogUtils
import app.resources.R
import kotlinx.coroutines.CoroutineScope

internal class EncryptTask(
    private val path: String?,
    private val fragment: VideoLibraryFragment,
    private val index: Int,
) {
    suspend fun CoroutineScope.run() {
        if (TextUtils.isEmpty(path)) {
            DialogUtils.showConfirmDialog(
                null,
                fragment.requireContext().getString(R.string.covl_encrypt_info),
                fragment.parentFragmentManager,
                EncryptChoiceHandler(fragment, index),
            )
        } else {
            // When encryptHelper is null, this step does nothing.
            fragment.encryptHelper?.confirmEncrypt(
                fragment.requireActivity(),
                OpenEncryptActivityFromTaskAction(fragment, index),
            )
        }
    }
}
