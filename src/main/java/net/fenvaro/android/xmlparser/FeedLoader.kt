/*
 * Fetches an XML list of apps over HTTP on a worker thread and parses it with a pull parser into
 * FeedApp values. The last list that loaded is kept in a volatile field. The result is posted to
 * the main looper, which stores the list and tells the one registered listener, but only while its
 * weakly held activity is still alive. Callers register with setListener and start a load with
 * loadXml. setAppList can also replace the list directly, and bindGiftMenu reads the first stored
 * app to dress a menu item.
 */
package net.fenvaro.android.xmlparser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Xml
import android.view.MenuItem
import android.widget.Toast
import listener.MediaListListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.xmlpull.v1.XmlPullParser
import prefs.PreferenceStore
import res.R
import java.io.IOException
import java.io.StringReader
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * The feed of the maker's other apps: an XML list fetched from the feed server and kept for
 * getAppList. The server's base URL is the setting KEY_BASE_URL, a local server by default.
 *
 *     <apps><app package="..."><name>...</name><icon>...</icon></app>...</apps>
 */
object FeedLoader {
    const val KEY_BASE_URL = "feed_base_url"
    const val DEFAULT_BASE_URL = "http://127.0.0.1:8090"
    /**
     * Applies to the connect and to each read separately, so a slow body can take longer than this
     * in total.
     */
    private const val TIMEOUT_MS = 10_000

    /**
     * Written by loadXml's posted block on the main thread and by setAppList on whatever thread
     * calls it; volatile, so every thread reads the latest list reference.
     */
    @Volatile
    private var appList: List<FeedApp> = emptyList()
    private var activity: WeakReference<Activity>? = null
    private var listener: MediaListListener? = null

    /**
     * Fetches base URL + path on a worker thread. The result reaches the listener on the main
     * thread, so a listener set right after this call on the main thread still hears it.
     */
    @JvmStatic
    fun loadXml(context: Context, path: String) {
        val url = PreferenceStore.get(context, KEY_BASE_URL, DEFAULT_BASE_URL) as String + path
        thread(name = "FeedLoader") {
            // Any failure of the fetch or the parse, a non-200 status included, is caught here and
            // carried to the main thread as the result.
            val result = runCatching { parse(fetch(url)) }
            Handler(Looper.getMainLooper()).post {
                // Stored even when no listener hears it, while a failed load keeps the previous
                // list.
                result.onSuccess { appList = it }
                val target = listener ?: return@post
                val host = activity?.get()
                // The listener works on its activity's views: a closed activity hears nothing.
                if (host == null || host.isFinishing || host.isDestroyed) return@post
                // An exception without a message reports its toString instead.
                result.fold({ target.onSuccess() }, { target.onError(it.message ?: it.toString()) })
            }
        }
    }

    /** A later call replaces the listener. */
    @JvmStatic
    fun setListener(activity: Activity, listener: MediaListListener) {
        this.activity = WeakReference(activity)
        this.listener = listener
    }

    /** The apps of the last feed that loaded; empty before that. */
    @JvmStatic
    fun getAppList(): List<FeedApp> = appList

    @JvmStatic
    fun setAppList(list: List<FeedApp>) { appList = list }

    /**
     * Makes view the gift item's look, standing for the feed's first app; a tap opens that app's
     * page in the app store, and without a store app a toast says so.
     */
    @JvmStatic
    fun bindGiftMenu(activity: Activity, item: MenuItem, view: GiftSwitchView) {
        // With no feed yet, the item and its own action view are left untouched.
        val app = appList.firstOrNull() ?: return
        view.show(app)
        view.setOnClickListener {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, R.string.rate_no_store, Toast.LENGTH_SHORT).show()
            }
        }
        item.actionView = view
    }

    private fun fetch(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Reading responseCode sends the request; a status such as 404 reaches the listener's
            // onError as "HTTP 404".
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode}")
            }
            // Reads the whole body as UTF-8 text, the default charset of Kotlin's bufferedReader.
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** An app without a package is left out: there is nothing to open or download for it. */
    private fun parse(xml: String): List<FeedApp> {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        val apps = ArrayList<FeedApp>()
        var packageName: String? = null
        var name = ""
        var icon = ""
        // Tracks one app at a time: the app start tag resets the fields, name and icon fill them,
        // and the app end tag adds them. For <app package="p"><name> A </name></app> this adds
        // FeedApp("p", "A", "").
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "app" -> {
                        packageName = parser.getAttributeValue(null, "package")
                        name = ""
                        icon = ""
                    }
                    "name" -> name = parser.nextText().trim()
                    "icon" -> icon = parser.nextText().trim()
                }
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "app" && !packageName.isNullOrEmpty()) {
                apps.add(FeedApp(packageName, name, icon))
            }
        }
        return apps
    }
}
