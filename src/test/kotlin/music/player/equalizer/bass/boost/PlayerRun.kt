/*
 * Shared harness that starts the player the way the launcher does. setUp must run first: it points
 * the feed loader at a local HTTP server, grants media and notification permissions, registers the
 * media folder and clears the cached MusicDatabase. start then walks the start page into
 * HomeActivity and creates MusicService with a binding for media browser clients. waitUntil is the
 * loop every test uses to let main-looper and background work finish.
 */
package music.player.equalizer.bass.boost

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import app.image.MusicDatabase
import app.player.MusicApplication
import com.fenvaro.musiclib.service.MusicService
import music.player.equalizer.bass.boost.activity.HomeActivity
import music.player.equalizer.bass.boost.activity.StartPageActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import stubs.media.MediaRun
import com.sun.net.httpserver.HttpServer
import net.fenvaro.android.xmlparser.FeedLoader
import prefs.PreferenceStore
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/** Runs the program the way its users do: from the launcher, on the media of a folder. */
object PlayerRun {
    /**
     * The cast requires the test application to be a MusicApplication.
     */
    val app: MusicApplication get() = RuntimeEnvironment.getApplication() as MusicApplication

    /** The app feed's server on 127.0.0.1: the main screen loads its feed as it does for users. */
    private val feed by lazy {
        // Port 0 lets the system pick a free port, which setUp reads back. Because the server is
        // lazy, one server serves every test in the process.
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Every request gets the same one-app list, sent with its exact length.
            createContext("/MediaAppList.xml") { exchange ->
                val bytes = "<apps><app package=\"com.example.notes\"><name>Notes</name></app></apps>".toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    fun setUp(mediaFolder: File) {
        // Must come before start, which loads the feed from this base URL.
        PreferenceStore.put(app, FeedLoader.KEY_BASE_URL, "http://127.0.0.1:${feed.address.port}")
        FeedLoader.setAppList(emptyList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS)
        MediaRun.register(mediaFolder)
        // The app's database is one per process; each run starts on a new app's empty one.
        MusicDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Lets the main looper run, the clock going on by [step] each round, until [done] holds. */
    fun waitUntil(what: String, step: Long = 20, timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The deadline uses the wall clock while the looper's clock moves by step. With the
        // defaults, each round takes at least 5 ms of real time, so at most about 2000 rounds run
        // and the looper advances by up to about 40 seconds.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            if (done()) return
            // Throws IllegalStateException naming what was awaited.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Gives background threads real time to post their results.
            Thread.sleep(5)
        }
    }

    /** The launcher's start page, its privacy agreement, and the main screen that it opens. */
    fun start(): HomeActivity {
        // Builds the start page; if its agreement dialog is an AppCompat AlertDialog it is
        // accepted, and the safe cast skips the click when it is absent.
        val startPage = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
            ?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        // One second of looper time lets the start page's delayed hand-off to the main screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(startPage).nextStartedActivity
        check(next?.component?.className == HomeActivity::class.java.name) { "the start page opened $next" }
        // The screen is only created here, so the service it starts is brought up and its queue
        // loaded before the screen starts and resumes.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).create()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        check(started?.component?.className == MusicService::class.java.name) { "the main screen started $started" }
        service(started)
        return home.start().postCreate(null).resume().visible().get()
    }

    /**
     * Creates the music service as the system does for a start, lets screens bind to it as a media
     * browser service, and waits until it has loaded its queue.
     */
    fun service(intent: Intent = Intent(app, MusicService::class.java)): ServiceController<MusicService> {
        // Created and started as for startService, with start id 1.
        val controller = Robolectric.buildService(MusicService::class.java, intent).create().startCommand(0, 1)
        val component = ComponentName(app, MusicService::class.java)
        val bind = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)
        // Routes later bindService calls with this intent to the controller's binder, so clients
        // connect without a real system.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, component, controller.get().onBind(bind))
        // Ready means the application holds a temp list with at least one track.
        waitUntil("the queue") { app.tempList != null && app.getPlaylistSize() > 0 }
        return controller
    }
}
