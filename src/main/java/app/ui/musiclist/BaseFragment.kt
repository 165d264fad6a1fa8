/*
 * closeDetail removes the page only while it is added, allowing state loss.
 */
package app.ui.musiclist

import androidx.fragment.app.Fragment

/** A page of the music library. A page that covers the library closes by leaving its container. */
open class BaseFragment : Fragment() {
    open fun closeDetail() {
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
