package com.fenvaro.videolibrary

import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.entity.Video
import com.fenvaro.video.videoplayercore.service.AudioPlayService
import com.fenvaro.videolibrary.ui.ContentActivity
import com.fenvaro.videolibrary.ui.folder.FolderFragment
import com.fenvaro.videolibrary.ui.toggle.ToggleSearchActivity
import com.fenvaro.videolibrary.ui.toggle.VideoAdapter
import com.fenvaro.videolibrary.ui.toggle.VideoLibraryFragment
import com.fenvaro.videoplayer.VideoPlayerActivity
import com.fenvaro.videostore.db.VideoStoreDatabase
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import player.VideoPlayerManager
import res.R
import stubs.media.MediaRun
import java.io.File

/** The video library, reached from the home screen's drawer, on videos in two folders. */
@RunWith(RobolectricTestRunner::class)
class VideoLibraryTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ContentActivity>

    /** The video store is one per process: rows of another test's media would share ids with these. */
    @Before
    fun clearVideoStore() {
        VideoStoreDatabase.getInstance(PlayerRun.app).videoDao().deleteAll()
    }

    /** The video screen goes, and with it what it started; the store is left empty for other tests. */
    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        clearVideoStore()
    }

    private fun openVideoHome(): ContentActivity {
        dir = folder.newFolder("media")
        MediaRun.writeMp4(File(dir, "Clips/beach.mp4").also { it.parentFile!!.mkdirs() }, 3000)
        MediaRun.writeMp4(File(dir, "Clips/sunset.mp4"), 5000)
        MediaRun.writeMp4(File(dir, "Trips/alps.mp4").also { it.parentFile!!.mkdirs() }, 4000)
        MediaRun.writeWav(File(dir, "song.wav"), 200, "Song")
        PlayerRun.setUp(dir)
        shadowOf(PlayerRun.app).grantPermissions("android.permission.READ_MEDIA_VIDEO")
        val home = PlayerRun.start()
        home.binding.navigationView.menu.performIdentifierAction(R.id.navVideoLibrary, 0)
        controller = Robolectric.buildActivity(ContentActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val screen = controller.get()
        PlayerRun.waitUntil("the videos", timeoutMs = 30_000) { titles(screen).size == 3 }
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
        PlayerRun.waitUntil("the row of $title") {
            (0 until rv.childCount).any { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title).text == title }
        }
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_title).text == title }
    }

    private fun mediaStoreNames(screen: FragmentActivity): List<String> =
        screen.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DISPLAY_NAME), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList().sorted() }

    private fun editTextIn(view: View): EditText = view as? EditText
        ?: (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf { i ->
            view.getChildAt(i).let { if (it is EditText) it else (it as? android.view.ViewGroup)?.let { g -> runCatching { editTextIn(g) }.getOrNull() } }
        }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun homeListsVideosAndFoldersSwitchesLayoutSortsAndRescans() {
        val screen = openVideoHome()
        screen.findViewById<View>(R.id.ll_audio_tab).performClick()
        PlayerRun.waitUntil("the folders") {
            (page(screen, "f1") as FolderFragment).getAllFolders().map { it.folderName }.sorted() == listOf("Clips", "Trips")
        }
        screen.findViewById<View>(R.id.ll_video_tab).performClick()

        screen.findViewById<View>(R.id.btn_layout).performClick()
        PlayerRun.waitUntil("the grid") { list(screen).layoutManager is GridLayoutManager && (list(screen).adapter as VideoAdapter).viewType == 1 }
        screen.findViewById<View>(R.id.btn_layout).performClick()
        PlayerRun.waitUntil("the list") { list(screen).layoutManager !is GridLayoutManager }

        screen.findViewById<View>(R.id.btn_sort).performClick()
        PlayerRun.waitUntil("the sort dialog") { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.listView != null }
        latestAlert().listView.performItemClick(null, 0, 0)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        PlayerRun.waitUntil("the name order") { titles(screen) == listOf("alps", "beach", "sunset") }

        MediaRun.writeMp4(File(dir, "Trips/lake.mp4"), 2000)
        MediaRun.register(dir)
        controller.pause().resume()
        PlayerRun.waitUntil("the new video") { titles(screen) == listOf("alps", "beach", "lake", "sunset") }
    }

    @Test
    fun tappedVideoPlaysStepsAndGoesOnInTheBackground() {
        val screen = openVideoHome()
        row(screen, "beach").performClick()
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val title = player.findViewById<TextView>(R.id.tv_video_title)
        val queue = titles(screen)
        assertEquals("beach", title.text)
        player.findViewById<View>(R.id.btn_next).performClick()
        assertEquals(queue[(queue.indexOf("beach") + 1) % 3], title.text)
        player.findViewById<View>(R.id.btn_previous).performClick()
        assertEquals("beach", title.text)

        player.findViewById<View>(R.id.btn_background).performClick()
        val started = generateSequence { shadowOf(PlayerRun.app).nextStartedService }.last()
        assertEquals(AudioPlayService::class.java.name, started.component?.className)
        Robolectric.buildService(AudioPlayService::class.java, started).create()
        val audio = VideoPlayerManager.getInstance(PlayerRun.app)
        assertTrue(audio.isPlaying)
        assertEquals("beach", audio.currentVideo?.title)
        assertEquals(queue, audio.playlist!!.map { it.title })
    }

    @Test
    fun recentStripShowsThePlayedVideoAndClears() {
        val screen = openVideoHome()
        val recent = screen.findViewById<RecyclerView>(R.id.recent_recycler_view)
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
        val tag = next.getStringExtra("search_key")!!
        PlayerRun.waitUntil("the search page") { titles(search, tag).size == 3 }
        search.findViewById<EditText>(R.id.et_search).setText("uns")
        PlayerRun.waitUntil("the result") { titles(search, tag) == listOf("sunset") }
    }

    @Test
    fun selectedVideoIsDeletedAndMediaStoreFollows() {
        val screen = openVideoHome()
        row(screen, "alps").performLongClick()
        val mode = VideoLibraryFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }
            .get(page(screen)) as androidx.appcompat.view.ActionMode
        assertEquals("1/3", mode.title.toString())
        mode.menu.performIdentifierAction(R.id.action_delete, 0)
        PlayerRun.waitUntil("the deletion") { titles(screen).size == 2 }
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
        editTextIn(latestAlert().window!!.decorView).setText("ocean")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        PlayerRun.waitUntil("the new name") { "ocean" in titles(screen) }
        assertEquals(listOf("alps.mp4", "ocean.mp4", "sunset.mp4"), mediaStoreNames(screen))

        val recent = screen.findViewById<RecyclerView>(R.id.recent_recycler_view)
        row(screen, "sunset").performClick()
        PlayerRun.waitUntil("the recent strip") { recent.childCount == 1 }
        recent.getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        PlayerRun.waitUntil("the action sheet") { screen.supportFragmentManager.findFragmentByTag("VideoActionSheet") != null }
        screen.supportFragmentManager.findFragmentByTag("VideoActionSheet")!!.requireView()
            .findViewById<View>(R.id.tv_open_folder).performClick()
        PlayerRun.waitUntil("the folder's videos") {
            val shown = screen.supportFragmentManager.fragments.filterIsInstance<VideoLibraryFragment>().lastOrNull()
            shown != page(screen) && (shown?.requireView()?.findViewById<RecyclerView>(R.id.rv_video)?.adapter as? VideoAdapter)
                ?.currentList?.map { (it as Video).title }?.sorted() == listOf("ocean", "sunset")
        }
    }
}
