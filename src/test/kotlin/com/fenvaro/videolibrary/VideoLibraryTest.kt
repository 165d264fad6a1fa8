/*
 * Each test builds a media folder with beach and sunset under Clips, alps under Trips, and one
 * WAV. It then opens the home screen, takes the drawer's video library item, builds
 * ContentActivity from the started intent and waits until the first page lists every video.
 * Helpers find pages by fragment tag ("f0" for videos, "f1" for folders), read titles from the
 * VideoAdapter, scroll to a row, pick a sort choice in the dialog, and tap items in the menu and
 * action sheets. Checks look into VideoStoreDatabase and MediaStore to confirm that renames,
 * deletions, favourites and downloads changed the stores themselves. The store is cleared before
 * and after each test because it is shared across the process.
 */
package com.fenvaro.videolibrary

import adapter.RecentVideoAdapter
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.entity.Video
import com.fenvaro.ui.cast.ui.activity.controller.ImageControllerActivity
import com.fenvaro.ui.cast.ui.activity.search.SearchDeviceActivity
import com.fenvaro.video.videoplayercore.service.AudioPlayService
import com.fenvaro.videolibrary.ui.ContentActivity
import com.fenvaro.videolibrary.ui.folder.FolderFragment
import com.fenvaro.videolibrary.ui.recent.RecentDetailActivity
import com.fenvaro.videolibrary.ui.toggle.ToggleSearchActivity
import com.fenvaro.videolibrary.ui.toggle.VideoAdapter
import com.fenvaro.videolibrary.ui.toggle.VideoLibraryFragment
import com.fenvaro.videoplayer.VideoPlayerActivity
import com.fenvaro.videostore.db.VideoStoreDatabase
import java.io.File
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import player.VideoPlayerManager
import prefs.PreferenceStore
import res.R
import stubs.media.MediaRun
import stubs.upnp.RendererStandIn
import viewmodel.SearchDeviceViewModel

/** The video library, reached from the home screen's drawer, on videos in two folders. */
@RunWith(RobolectricTestRunner::class)
class VideoLibraryTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var dir: File
    /**
     * Held so tearDown can destroy the video screen; it stays uninitialised when a test fails
     * before openVideoHome reaches it.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ContentActivity>

    /** The video store is one per process: rows of another test's media would share ids with these. */
    @Before
    fun clearVideoStore() {
        VideoStoreDatabase.getInstance(PlayerRun.app).videoDao().deleteAll()
    }

    /** The video screen goes, and with it what it started; the store is left empty for other tests. */
    @After
    fun tearDown() {
        // The isInitialized check covers tests that stop before the screen is built.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        clearVideoStore()
    }

    /** Three videos whose names, sizes (sunset < alps < beach) and dates (beach < sunset < alps) order them apart; [extra] more. */
    private fun openVideoHome(extra: Int = 0): ContentActivity {
        dir = folder.newFolder("media")
        MediaRun.writeMp4(File(dir, "Clips/beach.mp4").also { it.parentFile!!.mkdirs() }, 3000)
        MediaRun.writeMp4(File(dir, "Clips/sunset.mp4"), 5000)
        MediaRun.writeMp4(File(dir, "Trips/alps.mp4").also { it.parentFile!!.mkdirs() }, 4000)
        // The appended bytes (beach 3000, sunset 1000, alps 2000) order the sizes sunset < alps <
        // beach. setLastModified adds i days of 86,400,000 ms each to a fixed base, so beach gets
        // the base time, sunset one day later and alps two days later.
        listOf("Clips/beach.mp4" to 3, "Clips/sunset.mp4" to 1, "Trips/alps.mp4" to 2).forEachIndexed { i, (path, kb) ->
            File(dir, path).apply { appendBytes(ByteArray(kb * 1000)); setLastModified(1_600_000_000_000L + i * 86_400_000L) }
        }
        (1..extra).forEach { MediaRun.writeMp4(File(dir, "Trips/clip$it.mp4"), 1000) }
        // The WAV is not a video, so it must not show up in the count waited for below.
        MediaRun.writeWav(File(dir, "song.wav"), 200, "Song")
        PlayerRun.setUp(dir)
        // Grants the video read permission on the shadow application before any screen starts.
        shadowOf(PlayerRun.app).grantPermissions("android.permission.READ_MEDIA_VIDEO")
        val home = PlayerRun.start()
        home.binding.navigationView.menu.performIdentifierAction(R.id.navVideoLibrary, 0)
        // The home screen only records the start, so ContentActivity is built from that intent to
        // receive the drawer's extras.
        controller = Robolectric.buildActivity(ContentActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val screen = controller.get()
        // Allows up to 30 s, because both the scan and the list update have to finish.
        PlayerRun.waitUntil("the videos", timeoutMs = 30_000) { titles(screen).size == 3 + extra }
        return screen
    }

    private fun page(screen: FragmentActivity, tag: String = "f0") =
        screen.supportFragmentManager.findFragmentByTag(tag)!!

    private fun list(screen: FragmentActivity, tag: String = "f0"): RecyclerView =
        page(screen, tag).requireView().findViewById(R.id.rv_video)

    private fun titles(screen: FragmentActivity, tag: String = "f0"): List<String> =
        (list(screen, tag).adapter as? VideoAdapter)?.currentList?.map { (it as Video).title } ?: emptyList()

    private fun row(screen: FragmentActivity, title: String): View {
        val rv = list(screen)
        // Scrolling brings the row on screen so RecyclerView creates its view; the wait then
        // searches the attached children, since rows off screen have no view.
        rv.smoothScrollToPosition(titles(screen).indexOf(title))
        PlayerRun.waitUntil("the row of $title") {
            (0 until rv.childCount).any { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title).text == title }
        }
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_title).text == title }
    }

    /**
     * Reads the DATA column of every MediaStore video row, which is the file path stored for that
     * row.
     */
    private fun mediaStorePaths(screen: FragmentActivity): List<String> =
        screen.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DATA), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /** The names of MediaStore's video files that are on disk. */
    private fun mediaStoreNames(screen: FragmentActivity): List<String> =
        mediaStorePaths(screen).map(::File).filter { it.exists() }.map { it.name }.sorted()

    /**
     * Depth-first search for the first EditText. firstNotNullOf throws when nothing matches, and
     * runCatching turns that into null for nested groups so the search goes on among their
     * siblings.
     */
    private fun editTextIn(view: View): EditText = view as? EditText
        ?: (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf { i ->
            view.getChildAt(i).let { if (it is EditText) it else (it as? android.view.ViewGroup)?.let { g -> runCatching { editTextIn(g) }.getOrNull() } }
        }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    /**
     * Opens the sort dialog, picks the entry at choice and confirms. As the orders checked in the
     * first test show, 0 sorts by name, 1 by date and 2 by size.
     */
    private fun sortBy(screen: FragmentActivity, choice: Int) {
        screen.findViewById<View>(R.id.btn_sort).performClick()
        // The wait covers a dialog that appears only after the click returns, and checks that its
        // list has been built.
        PlayerRun.waitUntil("the sort dialog") { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.listView != null }
        latestAlert().listView.performItemClick(null, choice, 0)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Taps [item] in the menu sheet of the row [title] (or, from the recent strip's first video, in its action sheet). */
    private fun sheetItem(screen: FragmentActivity, title: String?, item: Int) {
        // The row's menu sheet and the recent strip's action sheet are told apart by their
        // fragment tags.
        val tag = if (title != null) "VideoMenuSheet" else "VideoActionSheet"
        val more = if (title != null) row(screen, title) else screen.findViewById<RecyclerView>(R.id.recent_recycler_view).getChildAt(0)
        more.findViewById<View>(R.id.iv_more).performClick()
        // The sheet fragment must have created its view before its items can be clicked.
        PlayerRun.waitUntil("the sheet") { screen.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(item).performClick()
    }

    @Test
    fun homeListsVideosAndFoldersSwitchesLayoutSortsAndRescans() {
        val screen = openVideoHome()
        // Clicking R.id.ll_audio_tab brings up the page tagged "f1", a FolderFragment that should
        // list Clips and Trips.
        screen.findViewById<View>(R.id.ll_audio_tab).performClick()
        PlayerRun.waitUntil("the folders") {
            (page(screen, "f1") as FolderFragment).getAllFolders().map { it.folderName }.sorted() == listOf("Clips", "Trips")
        }
        screen.findViewById<View>(R.id.ll_video_tab).performClick()

        // The page starts in the list layout, and each btn_layout click flips between the list and
        // a GridLayoutManager with view type 1.
        PlayerRun.waitUntil("the list of the list setting") { list(screen).layoutManager !is GridLayoutManager }
        screen.findViewById<View>(R.id.btn_layout).performClick()
        PlayerRun.waitUntil("the grid") { list(screen).layoutManager is GridLayoutManager && (list(screen).adapter as VideoAdapter).viewType == 1 }
        screen.findViewById<View>(R.id.btn_layout).performClick()
        PlayerRun.waitUntil("the list") { list(screen).layoutManager !is GridLayoutManager }

        sortBy(screen, 0)
        // By name: alps < beach < sunset.
        PlayerRun.waitUntil("the name order") { titles(screen) == listOf("alps", "beach", "sunset") }
        sortBy(screen, 2)
        // By size, from the appended bytes: sunset < alps < beach.
        PlayerRun.waitUntil("the size order") { titles(screen) == listOf("sunset", "alps", "beach") }
        sortBy(screen, 1)
        // By date, from setLastModified: beach < sunset < alps.
        PlayerRun.waitUntil("the date order") { titles(screen) == listOf("beach", "sunset", "alps") }

        // The new file and its MediaStore registration show up only after the screen passes
        // through pause and resume.
        MediaRun.writeMp4(File(dir, "Trips/lake.mp4"), 2000)
        MediaRun.register(dir)
        controller.pause().resume()
        // lake is written without a fixed date, so it carries a later time than the base dates and
        // sorts last in date order.
        PlayerRun.waitUntil("the new video") { titles(screen) == listOf("beach", "sunset", "alps", "lake") }
    }

    @Test
    fun tappedVideoPlaysStepsAndGoesOnInTheBackground() {
        val screen = openVideoHome()
        row(screen, "beach").performClick()
        // The player screen is built from the intent that the row tap started.
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val title = player.findViewById<TextView>(R.id.tv_video_title)
        // The queue is the home list's current order, which the player steps through.
        val queue = titles(screen)
        assertEquals("beach", title.text)
        player.findViewById<View>(R.id.btn_next).performClick()
        // % 3 wraps the step, so from the last of the three videos Next returns to the first.
        assertEquals(queue[(queue.indexOf("beach") + 1) % 3], title.text)
        player.findViewById<View>(R.id.btn_previous).performClick()
        assertEquals("beach", title.text)

        player.findViewById<View>(R.id.btn_background).performClick()
        // generateSequence drains every started service and keeps the last one, which is the
        // service the background button started.
        val started = generateSequence { shadowOf(PlayerRun.app).nextStartedService }.last()
        assertEquals(AudioPlayService::class.java.name, started.component?.className)
        // Creating the service takes playback over from the player screen.
        Robolectric.buildService(AudioPlayService::class.java, started).create()
        val audio = VideoPlayerManager.getInstance(PlayerRun.app)
        assertTrue(audio.isPlaying)
        assertEquals("beach", audio.currentVideo?.title)
        // The background player keeps the same queue in the same order.
        assertEquals(queue, audio.playlist!!.map { it.title })
    }

    @Test
    fun recentStripShowsThePlayedVideoAndClears() {
        val screen = openVideoHome()
        val recent = screen.findViewById<RecyclerView>(R.id.recent_recycler_view)
        // The recent strip stays hidden until a video has been played.
        assertEquals(View.GONE, recent.visibility)
        row(screen, "sunset").performClick()
        PlayerRun.waitUntil("the recent strip") { recent.visibility == View.VISIBLE && recent.adapter!!.itemCount == 1 }

        screen.findViewById<View>(R.id.clear_recent_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        PlayerRun.waitUntil("the cleared strip") { recent.visibility == View.GONE }
    }

    @Test
    fun searchFindsAVideoByAWordOfItsName() {
        val screen = openVideoHome()
        screen.findViewById<View>(R.id.btn_search).performClick()
        val next = shadowOf(screen).nextStartedActivity
        val search = Robolectric.buildActivity(ToggleSearchActivity::class.java, next).setup().get()
        // The search page's fragment tag is taken from the intent's search_key extra.
        val tag = next.getStringExtra("search_key")!!
        PlayerRun.waitUntil("the search page") { titles(search, tag).size == 3 }
        // "uns" occurs only inside "sunset", so the search matches text within a name.
        search.findViewById<EditText>(R.id.et_search).setText("uns")
        PlayerRun.waitUntil("the result") { titles(search, tag) == listOf("sunset") }
    }

    @Test
    fun selectedVideoIsDeletedAndMediaStoreFollows() {
        val screen = openVideoHome()
        // A long click starts selection. The private actionMode field is read by reflection to
        // check the count and to run the delete.
        row(screen, "alps").performLongClick()
        val mode = VideoLibraryFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }
            .get(page(screen)) as androidx.appcompat.view.ActionMode
        // 1/3 means one of the three videos is selected.
        assertEquals("1/3", mode.title.toString())
        mode.menu.performIdentifierAction(R.id.action_delete, 0)
        PlayerRun.waitUntil("the deletion") { titles(screen).size == 2 }
        // MediaStore rows whose files are gone are filtered out, so only the two files still on
        // disk count.
        assertEquals(listOf("beach.mp4", "sunset.mp4"), mediaStoreNames(screen))
        assertTrue(!File(dir, "Trips/alps.mp4").exists())
    }

    @Test
    fun menuSheetRenamesAndActionSheetOpensTheFolder() {
        val screen = openVideoHome()
        row(screen, "beach").findViewById<View>(R.id.iv_more).performClick()
        PlayerRun.waitUntil("the menu sheet") { screen.supportFragmentManager.findFragmentByTag("VideoMenuSheet") != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("VideoMenuSheet")!!
        sheet.requireView().findViewById<View>(R.id.tv_rename).performClick()
        // The rename dialog builds its input field itself, so the EditText is found by walking the
        // dialog's view tree.
        editTextIn(latestAlert().window!!.decorView).setText("ocean")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        PlayerRun.waitUntil("the new name") { "ocean" in titles(screen) }
        // The file on disk is renamed to ocean.mp4, and MediaStore follows the new name.
        assertEquals(listOf("alps.mp4", "ocean.mp4", "sunset.mp4"), mediaStoreNames(screen))

        val recent = screen.findViewById<RecyclerView>(R.id.recent_recycler_view)
        row(screen, "sunset").performClick()
        // childCount rather than the adapter count, because the strip's child view must exist for
        // its more button to be clicked.
        PlayerRun.waitUntil("the recent strip") { recent.childCount == 1 }
        recent.getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        PlayerRun.waitUntil("the action sheet") { screen.supportFragmentManager.findFragmentByTag("VideoActionSheet") != null }
        screen.supportFragmentManager.findFragmentByTag("VideoActionSheet")!!.requireView()
            .findViewById<View>(R.id.tv_open_folder).performClick()
        // The folder opens as another VideoLibraryFragment; the newest one that is not the home
        // page must list Clips's two videos, now ocean and sunset.
        PlayerRun.waitUntil("the folder's videos") {
            val shown = screen.supportFragmentManager.fragments.filterIsInstance<VideoLibraryFragment>().lastOrNull()
            shown != page(screen) && (shown?.requireView()?.findViewById<RecyclerView>(R.id.rv_video)?.adapter as? VideoAdapter)
                ?.currentList?.map { (it as Video).title }?.sorted() == listOf("ocean", "sunset")
        }
    }

    @Test
    fun menuSheetItemsDoTheirWork() {
        val screen = openVideoHome()
        val db = VideoStoreDatabase.getInstance(PlayerRun.app)
        val beach = db.videoDao().getAllVideos().first { it.title == "beach" }
        // Returns the video ids in the playlist with that title, or null while that playlist does
        // not exist yet.
        fun playlist(name: Int) = db.playListDao().getPlayListByTitle(screen.getString(name))
            ?.let { p -> db.videoPlayListDao().getByPlayListId(p.pId).map { it.vId } }
        sheetItem(screen, "beach", R.id.tv_info)
        // The info dialog's message begins with the file's path.
        assertTrue(latestAlert().findViewById<TextView>(android.R.id.message)!!.text.startsWith(beach.path))
        latestAlert().dismiss()
        sheetItem(screen, "beach", R.id.tv_share)
        // Share stores the video's path as its thumbnail in the store.
        PlayerRun.waitUntil("the thumbnail") { db.videoDao().findVideoById(beach.id)?.thumbnail == beach.path }
        sheetItem(screen, "beach", R.id.tv_cast)
        sheetItem(screen, "beach", R.id.tv_favorite)
        sheetItem(screen, "alps", R.id.tv_favorite)
        // Only beach ends up in the default playlist, while favourite gets both beach and alps.
        PlayerRun.waitUntil("the playlists") { playlist(R.string.video_default_playlist) == listOf(beach.id) && playlist(R.string.video_favorite)?.size == 2 }

        sheetItem(screen, "beach", R.id.tv_share_video)
        // The share start is a chooser that wraps the real intent in EXTRA_INTENT, and that
        // intent's EXTRA_STREAM is the video's uri.
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(beach.uri, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        sheetItem(screen, "beach", R.id.tv_edit_video)
        // Edit opens a market: link rather than an editor inside the app.
        assertEquals("market", shadowOf(screen).nextStartedActivity.data?.scheme)
        sheetItem(screen, "beach", R.id.tv_download)
        // The download is a copy registered in MediaStore under a Movies path.
        fun copy() = mediaStorePaths(screen).firstOrNull { it.endsWith("/Movies/beach.mp4") }
        // Waiting for the full length keeps the byte comparison from reading a half-written copy.
        PlayerRun.waitUntil("the copy in Movies") { copy()?.let { File(it).length() == File(beach.path).length() } == true }
        assertArrayEquals(File(beach.path).readBytes(), File(copy()!!).readBytes())
    }

    @Test
    fun castSendsTheVideoToTheRendererChosenOnTheCastScreen() {
        // This test starts its own renderer and stops it in finally, whatever the outcome.
        val renderer = RendererStandIn().start()
        try {
            val screen = openVideoHome()
            val manager = screen.getSystemService(ConnectivityManager::class.java)
            val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
            // The view models' shared factory keeps the first test's application: the setting goes where the search reads it.
            val searchApp = ViewModelProvider.AndroidViewModelFactory.getInstance(PlayerRun.app).create(SearchDeviceViewModel::class.java).getApplication<Application>()
            PreferenceStore.put(searchApp, SearchDeviceViewModel.SEARCH_ADDRESS_KEY, renderer.searchAddress)
            sheetItem(screen, "sunset", R.id.tv_cast_video)
            // ImageControllerActivity is built from the intent that the sheet's cast item started.
            val cast = Robolectric.buildActivity(ImageControllerActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
            // The cast_device menu item starts the device search; its intent is kept so the result
            // can be sent back.
            cast.get().onOptionsItemSelected(RoboMenuItem(R.id.cast_device))
            val searchIntent = shadowOf(cast.get()).nextStartedActivity
            val search = Robolectric.buildActivity(SearchDeviceActivity::class.java, searchIntent).setup()
            val devices = search.get().findViewById<RecyclerView>(R.id.connect_device_available_list_view)
            PlayerRun.waitUntil("the renderer listed") { devices.findViewHolderForAdapterPosition(0) != null }
            devices.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            PlayerRun.waitUntil("connected") { search.get().isFinishing }
            // Robolectric does not deliver activity results on its own, so RESULT_OK for the
            // search intent is handed to the cast screen by hand, and the screen then casts.
            shadowOf(cast.get()).receiveResult(searchIntent, Activity.RESULT_OK, null)
            PlayerRun.waitUntil("played") { "Play" in renderer.actions }
            // The renderer fetched sunset's exact bytes.
            assertArrayEquals(File(dir, "Clips/sunset.mp4").readBytes(), renderer.fetched)
            // Both screens are closed inside try, before the renderer stops in finally.
            search.pause().stop().destroy()
            cast.pause().stop().destroy()
        } finally {
            renderer.stop()
        }
    }

    @Test
    fun actionSheetOfARecentVideoPlaysAndDeletesIt() {
        val screen = openVideoHome()
        row(screen, "alps").performClick()
        // Consumes the player start, so the next nextStartedActivity call returns the start made
        // by the sheet's play item.
        shadowOf(screen).nextStartedActivity
        PlayerRun.waitUntil("the recent strip") { screen.findViewById<RecyclerView>(R.id.recent_recycler_view).childCount == 1 }
        // null selects the recent strip's first item and its action sheet.
        sheetItem(screen, null, R.id.tv_play)
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals("alps", player.findViewById<TextView>(R.id.tv_video_title).text)
        // Delete in the recent action sheet removes alps from the library and from MediaStore as
        // well.
        sheetItem(screen, null, R.id.tv_delete)
        PlayerRun.waitUntil("the deletion") { titles(screen).sorted() == listOf("beach", "sunset") }
        assertEquals(listOf("beach.mp4", "sunset.mp4"), mediaStoreNames(screen))
    }

    @Test
    fun recentPageOfTheStripsLastItemListsThePlayedVideos() {
        // Two extra clips make five videos, enough for the strip to reach position 4.
        val screen = openVideoHome(extra = 2)
        val played = titles(screen)
        // Plays each video in list order; each tap starts a player, but only the recent strip is
        // checked.
        played.forEach { row(screen, it).performClick() }
        val recent = screen.findViewById<RecyclerView>(R.id.recent_recycler_view)
        PlayerRun.waitUntil("five in the strip") { recent.adapter!!.itemCount == 5 }
        // Scrolls so the item at position 4 gets a view holder.
        recent.scrollToPosition(4)
        PlayerRun.waitUntil("the strip's last item") { recent.findViewHolderForAdapterPosition(4) != null }
        recent.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        // Takes the last started activity, skipping the player starts that the taps recorded.
        val next = generateSequence { shadowOf(screen).nextStartedActivity }.last()
        val detail = Robolectric.buildActivity(RecentDetailActivity::class.java, next).setup()
        val shown = detail.get().findViewById<RecyclerView>(R.id.recycler_view)
        // The recent page lists all five played videos; both sides are sorted, so the page's order
        // is not checked.
        PlayerRun.waitUntil("the recent page") { (shown.adapter as RecentVideoAdapter).currentList.map { it.title }.sorted() == played.sorted() }
        detail.pause().stop().destroy()
    }
}
