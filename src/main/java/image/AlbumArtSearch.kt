/*
 * Builds a query from the song's fields, fetches it on a background thread and posts the answer
 * back through a main-looper Handler.
 */
package image

import android.content.Context
import android.os.Handler
import android.os.Looper
import model.Song
import prefs.PreferenceStore
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Looks a song's cover up on the cover search server that the "cover_server_url" setting names
 * (off while empty). The server answers with the picture's URL as plain text. The result goes to
 * the listener on the main thread: the URL with source 1, or "" with -1 when none was found.
 */
object AlbumArtSearch {
    interface OnResultListener {
        fun onFinished()
        fun onResult(url: String, source: Int)
    }

    @JvmStatic
    fun search(context: Context, song: Song?, listener: OnResultListener) {
        // A null song or an empty server setting ends the search at once with only onFinished,
        // called on the calling thread.
        val server = PreferenceStore.get(context, "cover_server_url", "") as String
        if (song == null || server.isEmpty()) {
            listener.onFinished()
            return
        }
        val main = Handler(Looper.getMainLooper())
        Thread({
            val url = try {
                // Null fields are sent empty, so all three parameters are always present;
                // URLEncoder turns a space into +, so "Let It Be" is sent as Let+It+Be.
                val query = "?title=" + URLEncoder.encode(song.title ?: "", "UTF-8") +
                    "&artist=" + URLEncoder.encode(song.artist ?: "", "UTF-8") + "&album=" + URLEncoder.encode(song.album ?: "", "UTF-8")
                val connection = URL(server + query).openConnection() as HttpURLConnection
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                try {
                    // Any status but 200, an I/O error or a timeout yields an empty string, which
                    // is reported as source -1.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) connection.inputStream.bufferedReader().readText().trim() else ""
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                ""
            }
            main.post {
                // onResult always comes before onFinished.
                listener.onResult(url, if (url.isEmpty()) -1 else 1)
                listener.onFinished()
            }
        }, "albumArtSearch").start()
    }
}
