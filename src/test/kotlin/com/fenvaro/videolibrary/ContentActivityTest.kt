/*
 * Starts the home screen from PlayerRun on a folder holding one short WAV, fires the drawer's
 * video library item, and checks that the activity it starts is ContentActivity. That intent is
 * then used to build ContentActivity, which must have its content container and show the video
 * library title in its action bar.
 */
package com.fenvaro.videolibrary

import android.widget.FrameLayout
import com.fenvaro.videolibrary.ui.ContentActivity
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R
import stubs.media.MediaRun
import java.io.File

/** The home screen's "video library" drawer item opens the video screen through the ad gate. */
@RunWith(RobolectricTestRunner::class)
class ContentActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun drawerItemOpensTheVideoScreen() {
        val dir = folder.newFolder("media")
        MediaRun.writeWav(File(dir, "a.wav"), 200, "Alpha")
        PlayerRun.setUp(dir)
        val home = PlayerRun.start()
        // performIdentifierAction runs the menu item's handler as if the drawer entry had been
        // tapped. The resulting start is only recorded by the shadow and not run.
        home.binding.navigationView.menu.performIdentifierAction(R.id.navVideoLibrary, 0)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ContentActivity::class.java.name, next.component?.className)

        // Built from the recorded intent so the screen gets the same extras the drawer sent.
        val screen = Robolectric.buildActivity(ContentActivity::class.java, next).setup().get()
        assertNotNull(screen.findViewById<FrameLayout>(R.id.content_container))
        assertEquals(screen.getString(R.string.video_library_title), screen.supportActionBar?.title)
    }
}
