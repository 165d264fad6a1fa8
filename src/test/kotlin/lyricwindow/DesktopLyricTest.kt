/*
 * Checks SettingsObserver, which relays the desktop-lyric setting to a registered listener and
 * also shows the floating lyric window. The second test supplies a dynamic proxy for
 * DesktopLyricCallback and inspects the window through Robolectric's window manager shadow.
 */
package lyricwindow

import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import desktoplyric.DesktopLyricCallback
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import res.R

/** The desktop lyric: its setting reaches the listener; lock, unlock and close act on the window. */
@RunWith(RobolectricTestRunner::class)
class DesktopLyricTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyTheDesktopLyricSettingReachesTheListener() {
        val heard = mutableListOf<Boolean>()
        SettingsObserver.register(context) { heard.add(it) }
        SettingsObserver.setEnabled(context, true)
        // Another key is written between the two setEnabled calls. The expected list of exactly
        // true then false shows that this change is not passed on.
        context.getSharedPreferences("preferences_settings", 0).edit().putBoolean("key_other", true).apply()
        SettingsObserver.setEnabled(context, false)
        // The looper is idled before the check in case listener calls are posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), heard)
    }

    @Test
    fun lockPassesTouchesThroughUntilUnlockAndCloseRemovesTheWindow() {
        val calls = mutableListOf<String>()
        // Every call is recorded by name. Unlisted methods answer 0L when they return a primitive
        // long, because null cannot be unboxed to one, and null otherwise.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DesktopLyricCallback::class.java)) { _, method, _ ->
            calls.add(method.name)
            when (method.name) {
                "desktop_getTitle" -> "Song A"
                "desktop_getUpdateMusicInfoAction", "desktop_getUpdatePlayStateAction" -> method.name
                "desktop_getTextSize" -> 13F
                "desktop_getTextColor" -> -1
                "desktop_isPlaying" -> false
                else -> if (method.returnType == Long::class.javaPrimitiveType) 0L else null
            }
        } as DesktopLyricCallback
        // The shadow lists the views added to the window manager, so after show the lyric window
        // is its single entry.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java))
        SettingsObserver.show(context, false, callback)
        val root = windows.views.single()
        // The window counts as touchable while FLAG_NOT_TOUCHABLE is clear in its layout params.
        fun touchable() = (root.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0
        assertEquals("Song A", root.findViewById<TextView>(R.id.desktop_lyric_text).text.toString())
        assertTrue(touchable())

        // Locking makes touches pass through the window, and unlock from code must restore them.
        root.findViewById<android.view.View>(R.id.desktop_lyric_lock).performClick()
        assertEquals(false, touchable())
        SettingsObserver.unlock()
        assertTrue(touchable())

        // Closing removes the view, and the callback must have been told of both lock and close.
        root.findViewById<android.view.View>(R.id.desktop_lyric_close).performClick()
        assertTrue(windows.views.isEmpty())
        assertTrue(calls.containsAll(listOf("desktop_lock", "desktop_close")))
    }
}
