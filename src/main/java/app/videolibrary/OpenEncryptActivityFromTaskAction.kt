package app.videolibrary

import com.fenvaro.videolibrary.ui.encrypted.EncryptActivity

internal class OpenEncryptActivityFromTaskAction(
    private val fragment: VideoLibraryFragment,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        openEncryptActivity()
    }

    fun openEncryptActivity() {
        // Passed to encryptHelper.confirmEncrypt by EncryptTask when a path is set; starts the same
        // screen with the same arguments.
        EncryptActivity.start(
            fragment.requireContext(),
            index,
            false,
        )
    }
}
