package app.videolibrary

import com.fenvaro.videolibrary.ui.encrypted.EncryptActivity

internal class OpenEncryptActivityAction(
    private val fragment: VideoLibraryFragment,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        openEncryptActivity()
    }

    fun openEncryptActivity() {
        // Passed to encryptHelper.confirmEncrypt by EncryptChoiceHandler; the index is captured at
        // construction.
        EncryptActivity.start(
            fragment.requireContext(),
            index,
            false,
        )
    }
}
