/*
 * Holds the fragment it was made for; create is the only way to get an instance, because the
 * constructor is private.
 */
package request

import androidx.fragment.app.Fragment

/** Asks for runtime permissions on behalf of a fragment; the answer reaches permissions.PermissionResults. */
class PermissionRequester private constructor(private val fragment: Fragment) {
    companion object {
        fun create(fragment: Fragment) = PermissionRequester(fragment)
    }
}
