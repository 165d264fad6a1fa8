/*
 * Drives the folders screen against real files: the test writes sample videos into a temporary
 * tree, registers it as media, scans it through VideoRepository and hosts FolderFragment in a
 * plain activity. Helpers read the visible row texts after a forced layout and fire a row's
 * popup-menu items directly. PlayerRun.waitUntil runs the main looper until background work shows
 * on screen. The single test opens, deletes and then encrypts folders in turn, so each step's
 * expected rows depend on the steps before it.
 */
package com.fenvaro.videolibrary.ui.folder

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.entity.Video
import app.video.VideoRepository
import app.saf.VideoFileUtils
import com.fenvaro.videolibrary.R
import com.fenvaro.videolibrary.ui.encrypted.EncryptActivity
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.media.MediaRun
import com.fenvaro.videostore.db.VideoStoreDatabase
import java.io.File

/** The folders tab: a folder opens with its videos; its menu deletes it or moves it into the private vault. */
@RunWith(RobolectricTestRunner::class)
class FolderTest {
    /**
     * Holds the sample folders; JUnit creates it fresh and deletes it for each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** The video store is one per process: each run starts and leaves it empty. */
    @Before
    @After
    fun emptyStore() = VideoStoreDatabase.getInstance(RuntimeEnvironment.getApplication()).videoDao().deleteAll()

    private val app get() = RuntimeEnvironment.getApplication() as Application

    /**
     * Each pair is a folder name and a file name, so three pairs give three one-video folders. A
     * null value from the scan's LiveData is taken as the scan's end, and commitNow makes the
     * fragment's views exist before the host is returned.
     */
    private fun scanned(vararg folders: Pair<String, String>): AppCompatActivity {
        for ((dirName, file) in folders) {
            val dir = File(folder.root, dirName).apply { mkdirs() }
            MediaRun.writeMp4(File(dir, file), 3000)
        }
        MediaRun.register(folder.root)
        var done = false
        VideoRepository.getInstance(app).scanVideos().observeForever { done = it == null }
        PlayerRun.waitUntil("the scan") { done }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FolderFragment()).commitNow()
        return host
    }

    /**
     * Forces a measure and layout so the RecyclerView's children match its adapter before they are
     * read. Only rows laid out within the 2000-pixel height count, and rows without the text view
     * are skipped.
     */
    private fun rows(host: AppCompatActivity, id: Int = R.id.folderList, text: Int = R.id.folderName): List<String> {
        val list = host.findViewById<RecyclerView>(id)
        list.measure(1000, 2000); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(text)?.text?.toString() }
    }

    /**
     * The row index must be a child index of the list as laid out by rows. first throws if no item
     * has the given title, and idling the looper afterwards runs whatever the menu action posts.
     */
    private fun menuItem(host: AppCompatActivity, row: Int, title: Int) {
        host.findViewById<RecyclerView>(R.id.folderList).getChildAt(row).findViewById<View>(R.id.folderMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == host.getString(title) }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the looper until the LiveData delivers its first non-null value, then returns that
     * list.
     */
    private fun privateVideos(): List<Video> {
        var videos: List<Video>? = null
        @Suppress("UNCHECKED_CAST")
        (VideoRepository.getInstance(app).getVideosOrdered("title", true, true) as LiveData<List<Video>>).observeForever { videos = it }
        PlayerRun.waitUntil("the private videos") { videos != null }
        return videos!!
    }

    @Test
    fun folderOpensIsDeletedAndMovesIntoTheVault() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO)
        val host = scanned("Home" to "garden.mp4", "Work" to "desk.mp4", "Trips" to "road.mp4")
        // The test does not fix the row order, so the names are compared sorted.
        PlayerRun.waitUntil("the folder rows") { rows(host).sorted() == listOf("Home", "Trips", "Work") }

        // The index from rows equals the child index as long as every row has a name view.
        host.findViewById<RecyclerView>(R.id.folderList).getChildAt(rows(host).indexOf("Home")).performClick()
        val page = Robolectric.buildActivity(FolderDetailsListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("Home", page.title)
        // The detail list shows the file name without its extension.
        PlayerRun.waitUntil("the folder's videos") { rows(page, R.id.rv_video, R.id.tv_title) == listOf("garden") }

        menuItem(host, rows(host).indexOf("Trips"), R.string.folder_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until both the row and the file on disk are gone; the MediaStore query below then
        // checks that the media entry is gone as well.
        PlayerRun.waitUntil("the folder gone") { "Trips" !in rows(host) && !File(folder.root, "Trips/road.mp4").exists() }
        app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DISPLAY_NAME), null, null, null)!!
            .use { c -> assertFalse("road.mp4" in generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()) }

        // Encrypting hands off to EncryptActivity, which the test builds itself from the recorded
        // intent.
        menuItem(host, rows(host).indexOf("Work"), R.string.folder_encrypt)
        val next = shadowOf(host).nextStartedActivity
        assertEquals(EncryptActivity::class.java.name, next.component?.className)
        val vault = Robolectric.buildActivity(EncryptActivity::class.java, next).setup().get()
        PlayerRun.waitUntil("the vault's copy") { privateVideos().map { it.title } == listOf("desk") }
        // The copy must sit under the app's video directory and be non-empty, and the public file
        // must be removed.
        val copy = File(privateVideos()[0].path)
        assertTrue(copy.path.startsWith(VideoFileUtils.getVideoDirectory(app)) && copy.length() > 0)
        assertFalse(File(folder.root, "Work/desk.mp4").exists())
        // Both screens must refresh: Work leaves the folder list and desk appears in the vault
        // list.
        PlayerRun.waitUntil("the public list without it and the vault list with it") {
            rows(host) == listOf("Home") && rows(vault, R.id.vaultList) == listOf("desk")
        }
    }
}
