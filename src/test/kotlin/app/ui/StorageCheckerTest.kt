/*
 * Builds a StorageChecker on a set-up FragmentActivity with a callback that records every status
 * it reports. It then calls checkStorage three times: first without READ_MEDIA_VIDEO, then after
 * granting it, then again with nothing changed. Only two statuses are expected, so the repeated
 * check adds nothing; errors are ignored.
 */
package app.ui

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The storage check reports its state once per change: without the video permission inactive, with it active. */
@RunWith(RobolectricTestRunner::class)
class StorageCheckerTest {
    @Test
    fun checkReportsTheStateThatItSets() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val states = ArrayList<Pair<Int, String>>()
        val checker = StorageChecker(activity, object : StorageChecker.StorageCallback {
            override fun onStatus(state: Int, message: String) {
                states.add(state to message)
            }

            override fun onError(e: Exception) {}
        })
        checker.checkStorage()
        // The permission is granted through Robolectric's shadow application, so the next check
        // sees it.
        shadowOf(activity.application).grantPermissions("android.permission.READ_MEDIA_VIDEO")
        checker.checkStorage()
        // Nothing changed since the last call, so this check must not add a third entry.
        checker.checkStorage()
        assertEquals(listOf(0 to "No storage access", 1 to "Storage ready"), states)
    }
}
