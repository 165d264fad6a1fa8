/*
 * Checks how PlayerFacade answers isEqApp. With no bridge it reports false for the test
 * application. Once a bridge is installed, the bridge's answer is used even when the context is
 * null. The bridge is cleared in finally because PlayerFacade.instance is shared by every test in
 * the process.
 */
package app.music

import android.app.Activity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** PlayerFacade asks the installed bridge, else compares the package name. */
@RunWith(RobolectricTestRunner::class)
class PlayerFacadeTest {
    @Test
    fun bridgeAnswersElseThePackageName() {
        val context = RuntimeEnvironment.getApplication()
        // No loader is set at this point, so this answer comes from the check without a bridge.
        assertFalse(PlayerFacade.instance.isEqApp(context))
        PlayerFacade.instance.setLoader(object : PlayerBridge {
            override fun showSelect(fragment: Fragment, selectList: List<*>, shuffle: Boolean) {}
            override fun isBassBoostApp() = false
            override fun isAudioApp() = false
            override fun isEqApp() = true
            override fun openPlayer(activity: Activity) {}
        })
        try {
            // A null context is accepted here because the installed bridge answers without one.
            assertTrue(PlayerFacade.instance.isEqApp(null))
        } finally {
            PlayerFacade.instance.setLoader(null)
        }
    }
}
