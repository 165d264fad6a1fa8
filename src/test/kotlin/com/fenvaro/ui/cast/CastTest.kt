/*
 * Exercises the cast search screen and the image controller against a single RendererStandIn,
 * started in the companion object and stopped after the whole class. searchScreen reports a Wi-Fi
 * network, stores the renderer's search address where SearchDeviceViewModel reads it, and waits
 * until the device list shows a row. Every activity that searchScreen or a test builds goes into
 * screens, so tearDown can destroy it. tearDown also clears the renderer's recorded actions and
 * turns answering back on.
 */
package com.fenvaro.ui.cast

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.ui.cast.ui.activity.controller.ImageControllerActivity
import com.fenvaro.ui.cast.ui.activity.search.SearchDeviceActivity
import helper.MediaHelper
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import prefs.PreferenceStore
import stubs.upnp.RendererStandIn
import viewmodel.SearchDeviceViewModel

@RunWith(RobolectricTestRunner::class)
class CastTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers are kept rather than activities so tearDown can drive each one through pause,
     * stop and destroy.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // Runs after every test because the renderer outlives each one; its action log and
        // answering flag go back to their starting state.
        screens.forEach { it.pause().stop().destroy() }
        renderer.actions.clear()
        renderer.answering = true
    }

    /** On Wi-Fi, the search screen pointed at the stand-in renderer; waits until it lists it. */
    private fun searchScreen(): Pair<SearchDeviceActivity, RecyclerView> {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The shadow ConnectivityManager reports these Wi-Fi capabilities for the active network.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
        PreferenceStore.put(app, SearchDeviceViewModel.SEARCH_ADDRESS_KEY, renderer.searchAddress)
        // The controller is added to screens before setup, so tearDown destroys it even if setup
        // or the wait below fails.
        val activity = Robolectric.buildActivity(SearchDeviceActivity::class.java).also { screens.add(it) }.setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.connect_device_available_list_view)
        // A view holder at position 0 means the row has been bound, not only that the adapter
        // holds data.
        PlayerRun.waitUntil("the renderer listed") { list.findViewHolderForAdapterPosition(0) != null }
        return activity to list
    }

    @Test
    fun searchListsTheRenderer() {
        val (_, list) = searchScreen()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Stand-in Renderer", row.findViewById<AppCompatTextView>(R.id.device_name_tv).text.toString())
    }

    @Test
    fun aRendererThatSaysByebyeOrFallsSilentLeavesTheList() {
        val (_, list) = searchScreen()
        // After a byebye the list empties, then fills again once the renderer is found again.
        renderer.byebye()
        PlayerRun.waitUntil("the renderer gone on byebye") { list.adapter!!.itemCount == 0 }
        PlayerRun.waitUntil("the renderer back") { list.adapter!!.itemCount == 1 }
        // A renderer that stops answering also drops out of the list, without any byebye.
        renderer.answering = false
        PlayerRun.waitUntil("the silent renderer gone") { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun castingAnImageSendsItsUrlAndTheRendererFetchesIt() {
        val (search, list) = searchScreen()
        // Tapping the row connects to the renderer, and the search screen finishes once it is
        // connected.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        PlayerRun.waitUntil("connected") { search.isFinishing }
        // The content does not matter; only the byte-for-byte match with what the renderer fetches
        // is checked.
        val image = folder.newFile("photo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        // The current media is set before ImageControllerActivity starts, since that screen casts
        // whatever MediaHelper holds.
        MediaHelper.setCurrentMedia(MediaHelper.createMediaInfo(app, image.path))
        screens.add(Robolectric.buildActivity(ImageControllerActivity::class.java).setup())
        PlayerRun.waitUntil("played") { "Play" in renderer.actions }
        // The controller asks for transport info, sets the URI and then plays, in exactly that
        // order and with no other actions.
        assertEquals(listOf("GetTransportInfo", "SetAVTransportURI", "Play"), renderer.actions)
        // The renderer fetches the image from the URL it was sent and receives the file's exact
        // bytes.
        assertArrayEquals(image.readBytes(), renderer.fetched)
    }

    companion object {
        /** One renderer for the class: the view models' factory keeps the first test's application. */
        val renderer = RendererStandIn().start()

        @JvmStatic
        @AfterClass
        fun stopRenderer() = renderer.stop()
    }
}
