/*
 * Callable action that opens EncryptActivity for the stored position; requireContext() throws if
 * the fragment is detached when the action is invoked.
 */
package com.fenvaro.videolibrary.ui.folder

import com.fenvaro.videolibrary.ui.encrypted.EncryptActivity

class OpenEncryptActivityFallbackAction(
    private val fragment: FolderFragment,
    private val position: Int
) : () -> Unit {
    override operator fun invoke() {
        openEncryptActivityFallback()
    }


    private fun openEncryptActivityFallback() {
        EncryptActivity.start(fragment.requireContext(), position)
    }
}
