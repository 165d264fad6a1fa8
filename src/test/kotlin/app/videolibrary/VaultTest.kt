/*
 * Tests the private vault from end to end with MP4 files that are written, registered with
 * MediaStore and scanned into the video store. emptyStore() clears the store before and after each
 * test. videos() waits for an ordered query of either the public or the private list. rows() and
 * menu() read the vault list and drive the overflow menu of a row by its title. The tests move
 * videos in, restore one into Movies and delete another; they play a video and send it to the
 * vault; and they cancel a copy partway through.
 */
package app.videolibrary

import android.app.Application
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.entity.Video
import app.saf.VideoFileUtils
import app.video.VideoRepository
import callback.ProgressListener
import callback.ResultCallback
import com.fenvaro.videolibrary.R
import com.fenvaro.videolibrary.ui.encrypted.EncryptActivity
import com.fenvaro.videolibrary.ui.folder.FolderActions
import com.fenvaro.videoplayer.VideoPlayerActivity
import enums.MediaType
import enums.OperationType
import model.MediaItem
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

/** The private vault: videos moved in, one restored into Movies, one deleted; a cancelled copy stops. */
@RunWith(RobolectricTestRunner::class)
class VaultTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** The video store is one per process: each run starts and leaves it empty. */
    @Before
    @After
    fun emptyStore() = VideoStoreDatabase.getInstance(RuntimeEnvironment.getApplication()).videoDao().deleteAll()

    private val app get() = RuntimeEnvironment.getApplication() as Application
    private val repository get() = VideoRepository.getInstance(app)

    /**
     * The query is observed until it first delivers, and the value returned is the latest one seen
     * when the wait ends. The cast is unchecked because the query is not typed as
     * LiveData<List<Video>>.
     */
    private fun videos(isPrivate: Boolean): List<Video> {
        var videos: List<Video>? = null
        @Suppress("UNCHECKED_CAST")
        (repository.getVideosOrdered("title", true, isPrivate) as LiveData<List<Video>>).observeForever { videos = it }
        PlayerRun.waitUntil("the videos") { videos != null }
        return videos!!
    }

    private fun rows(list: RecyclerView): List<String> {
        // Each vault row shows the video's title in its folderName view, so this reads the titles
        // from top to bottom.
        list.measure(1000, 2000); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.folderName).text.toString() }
    }

    /**
     * Finds the row by its title, opens its more-options popup, picks the menu item whose title
     * matches the string resource and calls the click listener directly. Idling afterwards lets
     * the dialog it opens appear.
     */
    private fun menu(list: RecyclerView, title: String, item: Int) {
        list.getChildAt(rows(list).indexOf(title)).findViewById<View>(R.id.folderMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(
            (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == app.getString(item) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun videosMoveInAreRestoredAndDeleted() {
        val dir = folder.newFolder("Films")
        MediaRun.writeMp4(File(dir, "sea.mp4"), 3000)
        MediaRun.writeMp4(File(dir, "sky.mp4"), 2000)
        MediaRun.register(dir)
        var scanned = false
        repository.scanVideos().observeForever { scanned = it == null }
        PlayerRun.waitUntil("the scan") { scanned }

        // The scanned folder is made the current folder; EncryptActivity.start's intent is
        // captured from the host and used to build the vault activity.
        FolderActions.setCurrentFolder(app, videos(false).first { it.folderPath == dir.path })
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        EncryptActivity.start(host, 0)
        val vault = Robolectric.buildActivity(EncryptActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = vault.findViewById<RecyclerView>(R.id.vaultList)
        // Moving the videos in is asynchronous; it is done when the vault lists sea and sky and
        // the public list no longer has anything from the folder.
        PlayerRun.waitUntil("both in the vault") { rows(list) == listOf("sea", "sky") && videos(false).none { it.folderPath == dir.path } }
        // The vault paths are kept so that file existence can still be checked after the rows
        // disappear.
        val vaultFiles = videos(true).associate { it.title to File(it.path) }
        assertTrue(vaultFiles.values.all { it.exists() } && !File(dir, "sea.mp4").exists())

        menu(list, "sea", R.string.vault_restore)
        // Restore entry 0 moves the file into the external Movies folder: the vault copy is gone,
        // the new file has content and MediaStore has a row for its path.
        latestAlert().listView.performItemClick(null, 0, 0)
        PlayerRun.waitUntil("sea restored") { rows(list) == listOf("sky") && videos(false).any { it.title == "sea" } }
        assertFalse(vaultFiles.getValue("sea").exists())
        val movies = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/sea.mp4")
        assertTrue(movies.length() > 0)
        app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DATA), null, null, null)!!
            .use { c -> assertTrue(generateSequence { if (c.moveToNext()) c.getString(0) else null }.any { it == movies.path }) }

        menu(list, "sky", R.string.folder_delete)
        // After OK on the delete confirmation, the row and the vault file are gone and the private
        // list is empty.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        PlayerRun.waitUntil("sky deleted") { rows(list).isEmpty() && !vaultFiles.getValue("sky").exists() }
        assertTrue(videos(true).isEmpty())
    }

    @Test
    fun videoPlayedFromTheListMovesIntoTheVault() {
        val dir = folder.newFolder("Clips")
        MediaRun.writeMp4(File(dir, "sea.mp4"), 3000)
        MediaRun.register(dir)
        var scanned = false
        repository.scanVideos().observeForever { scanned = it == null }
        PlayerRun.waitUntil("the scan") { scanned }
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // commitNow adds the library fragment right away, so its list can be looked up on the next
        // line.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, com.fenvaro.videolibrary.ui.toggle.VideoLibraryFragment.newInstance()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.rv_video)
        // Lays the list out and returns the child whose tv_title is "sea", or null; the final wait
        // relies on that null.
        fun row() = list.also { it.measure(1000, 2000); it.layout(0, 0, 1000, 2000) }.let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_title)?.text == "sea" }
        }
        PlayerRun.waitUntil("the row") { row() != null }
        row()!!.performClick()

        // Clicking the row starts the player for a result. The player is built from that intent,
        // and after btn_private is pressed its result code and intent are passed back to the host
        // by hand with receiveResult.
        val play = shadowOf(host).nextStartedActivityForResult
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, play.intent).setup().get()
        player.findViewById<View>(R.id.btn_private).performClick()
        shadowOf(host).receiveResult(play.intent, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        PlayerRun.waitUntil("sea in the vault, not in the list") {
            videos(true).map { it.title } == listOf("sea") && videos(false).isEmpty() && row() == null
        }
        // The vault copy has content and the original file is gone.
        assertTrue(File(videos(true)[0].path).length() > 0 && !File(dir, "sea.mp4").exists())
    }

    @Test
    fun cancelledCopyStops() {
        val big = File(folder.root, "big.mp4")
        MediaRun.writeMp4(big, 1000)
        // Four million extra bytes make the copy long enough for the cancel, sent from the first
        // progress callback, to land in the middle of it.
        big.appendBytes(ByteArray(4_000_000))
        // listFiles() is null when the directory is missing, so isNullOrEmpty covers both a
        // removed and an emptied vault directory.
        val vaultDir = File(VideoFileUtils.getVideoDirectory(app))
        var cancelled = false
        var copied = false
        var failed = false
        VideoFileUtils.encryptVideo(
            app, MediaType.VIDEO, android.net.Uri.fromFile(big).toString(), big.path, big.length(),
            ProgressListener {
                // The progress dialog's cancel button sends android.R.string.cancel to this handler.
                if (!cancelled) DialogCancelHandler().onResult(android.R.string.cancel)
                // The flag makes the cancel go out only once, however many progress callbacks
                // follow.
                cancelled = true
            },
            object : ResultCallback {
                // Both success and failure count as "copied", so the test accepts only onError as
                // the outcome of a cancelled copy.
                override fun onSuccess(type: OperationType, items: MutableList<MediaItem>) { copied = true }
                override fun onFailure(type: OperationType, items: MutableList<MediaItem>) { copied = true }
                override fun onError(type: OperationType, e: Exception) { failed = true }
            })
        PlayerRun.waitUntil("the copy stopped and its file removed") { cancelled && vaultDir.listFiles().isNullOrEmpty() }
        // Idling runs any callbacks still posted, so a late success or failure would be seen
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(copied)
        // The caller hears that the copy ended with an error.
        PlayerRun.waitUntil("the error reported") { failed }
    }
}
