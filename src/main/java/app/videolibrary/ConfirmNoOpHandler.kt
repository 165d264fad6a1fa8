/*
 * A single shared Boolean callback that ignores its argument; FileDeleteChoiceHandler passes it to
 * SafUtils.deleteFiles.
 */
package app.videolibrary

internal object ConfirmNoOpHandler : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {}
}
