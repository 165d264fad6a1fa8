package app.fragment

import androidx.fragment.app.DialogFragment

/**
 * Abstract base of the library's dialogs; subclasses get what DialogFragment provides and
 * dismissSelf.
 */
abstract class LibraryBaseFragment : DialogFragment() {
    /** Dismisses this dialog, also after the activity saved its state. */
    fun dismissSelf() = dismissAllowingStateLoss()
}
