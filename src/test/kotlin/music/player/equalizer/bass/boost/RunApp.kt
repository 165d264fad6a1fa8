/*
 * Starts the whole program on a folder of the user's media and prints what appears on screen. main
 * passes the folder on as the system property media, runs LaunchApp through JUnitCore, prints each
 * failure's trace and exits with 0 or 1. LaunchApp sets the app up on that folder and serves
 * lyrics from a local server. It then opens the home screen, prints its view tree and the queue,
 * starts playback and prints the now-playing page.
 */
package music.player.equalizer.bass.boost

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.music.IntentHelper
import app.music.PlaylistActions
import com.fenvaro.musiclib.service.MusicService
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.PreferenceStore
import stubs.lyric.LyricServerStandIn
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the program under Robolectric on the media of a folder and prints what the screen shows:
 * `mvn -q test-compile exec:exec@run-app -Dmedia=FOLDER` (see README).
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // The first argument wins over an existing -Dmedia; the property is how the folder reaches
        // LaunchApp, which JUnitCore runs with no arguments.
        System.setProperty("media", args.firstOrNull() ?: System.getProperty("media") ?: error("name a media folder"))
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun run() {
        // Without the property the test returns at once and passes, so ordinary test runs that
        // pick LaunchApp up do nothing.
        val folder = File(System.getProperty("media") ?: return)
        PlayerRun.setUp(folder)
        // The lyric server's stand-in serves the .lrc files of the media folder, over HTTPS that this run trusts.
        val lyricServer = LyricServerStandIn(folder)
        LyricServerStandIn.trust()
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        // Stored under lyric_server_url before the home screen starts.
        PreferenceStore.put(PlayerRun.app, "lyric_server_url", lyricServer.url)
        val home = PlayerRun.start()
        // The library's songs page fills its list off the main thread.
        PlayerRun.waitUntil("the library's songs") {
            (home.findViewById<androidx.recyclerview.widget.RecyclerView>(res.R.id.recyclerView)?.childCount ?: 0) > 0
        }
        println("== ${home.javaClass.simpleName}")
        dump(home.binding.root, 0)
        val app = PlayerRun.app
        println("== MusicService: ${app.getPlaylistSize()} songs in the queue")
        app.playlist.forEachIndexed { i, song -> println("  $i. ${(song as model.Song).title} — ${song.artist} (${song.duration} ms)") }
        home.sendBroadcast(IntentHelper.newActionIntent(home, PlaylistActions.of(home).playAction))
        PlayerRun.waitUntil("playback") { MusicService.getInstance().isPlaying }
        println("== playing: ${app.currentSong?.title}")
        // Clicking the mini player opens the now-playing page; its fragment's view can appear
        // after a delay, hence the 3 s wait.
        home.binding.miniPlayerLayout.performClick()
        PlayerRun.waitUntil("the now-playing page", timeoutMs = 3_000) { home.supportFragmentManager.findFragmentByTag("BottomPlayListFragment")?.view != null }
        println("== now playing")
        dump(home.supportFragmentManager.findFragmentByTag("BottomPlayListFragment")!!.requireView(), 1)
        lyricServer.stop()
    }

    /**
     * Prints visible views and their children; a hidden group is skipped whole. Each line holds
     * two spaces per depth, the class, # with the id's resource name, and any text in quotes. The
     * name is - when the id is unset or has no entry name, as in "  TextView #- "Alpha"".
     */
    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val name = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("-") else "-"
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + " #" + name + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
