/*
 * Handles the answer from an encryption prompt: when the OK result arrives, it hands the folder
 * actions an action that opens EncryptActivity for the stored position, and those actions give the
 * final confirmation.
 */
package com.fenvaro.videolibrary.ui.folder

import com.fenvaro.videolibrary.ui.encrypted.EncryptActivity
import app.progress.DialogCallback

class EncryptConfirmListener(
    private val fragment: FolderFragment,
    private val position: Int
) : DialogCallback<Int> {
    override fun onResult(result: Int) {
        onEncryptConfirmed(result)
    }


    private fun onEncryptConfirmed(which: Int) {
        // Any other result, or a null folder actions object, ends here and nothing is opened.
        if (which == android.R.string.ok) {
            fragment.getFolderActions()?.confirmEncrypt(
                fragment.requireActivity(),
                OpenEncryptActivityAction(fragment, position)
            )
        }

    }

    class OpenEncryptActivityAction(
        private val fragment: FolderFragment,
        private val position: Int
    ) : () -> Unit {
        override operator fun invoke() {
            openEncryptActivity()
        }


        private fun openEncryptActivity() {
            EncryptActivity.start(fragment.requireContext(), position)
        }
    }
}
