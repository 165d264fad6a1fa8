/*
 * Inflates the main screen binding under the app theme, then checks the root view, that the
 * navigation view sits directly in the drawer and that the drawer menu has six items.
 */
package app.ui.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import res.R

/** The main screen's layout inflates and binds, the drawer holds the home actions. */
@RunWith(RobolectricTestRunner::class)
class MainScreenBindingTest {
    @Test
    fun inflatesAndBindsTheMainScreen() {
        // The theme wrapper lets themed attributes in the layout resolve while it is inflated.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = MainScreenBinding.inflate(LayoutInflater.from(context))
        assertSame(binding.mainLayout, binding.root)
        assertSame(binding.drawerLayout, binding.navigationView.parent)
        assertEquals(6, binding.navigationView.menu.size())
    }
}
