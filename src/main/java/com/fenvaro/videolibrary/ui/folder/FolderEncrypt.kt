/*
 * Starts the encrypt step for a folder row. An empty path goes through an error dialog first, and
 * any other path goes to the ad gate, which then opens the vault screen.
 */
package com.fenvaro.videolibrary.ui.folder

import android.text.TextUtils
import com.fenvaro.videolibrary.R
import app.progress.DialogUtils

internal fun FolderFragment.encryptFolder(path: String, position: Int) {
    // An empty path first shows an error dialog; its OK leads into the same encrypt confirmation.
    if (TextUtils.isEmpty(path)) {
        val title = requireContext().getString(R.string.ag_voicelib_folder_encrypt_error_tip)
        DialogUtils.showConfirmDialog(null, title, parentFragmentManager, EncryptConfirmListener(this, position))
    } else {
        // When the fragment's folderActions is null, nothing happens.
        getFolderActions()?.confirmEncrypt(
            requireActivity(),
            OpenEncryptActivityFallbackAction(this, position)
        )
    }
}
