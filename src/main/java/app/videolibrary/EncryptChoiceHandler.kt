/*
 * A dialog callback that, when the choice is the platform OK string id, asks the fragment's
 * encrypt helper to confirm encryption, passing an action that opens the encrypt screen for index.
 */
package app.videolibrary

import app.progress.DialogCallback

class EncryptChoiceHandler internal constructor(
    private val fragment: VideoLibraryFragment,
    private val index: Int,
) : DialogCallback<Int> {
    override fun onResult(choice: Int) {
        onConfirmChoice(choice)
    }

    fun onConfirmChoice(choice: Int) {
        if (choice == android.R.string.ok) {
            fragment.encryptHelper?.confirmEncrypt(
                fragment.requireActivity(),
                OpenEncryptActivityAction(fragment, index),
            )
        }
    }
}
