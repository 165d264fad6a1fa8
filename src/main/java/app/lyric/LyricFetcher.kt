/*
 * Performs blocking HTTPS GET and form-encoded POST requests and returns the response body as one
 * string. It returns an empty string when the status is not 200 or when an exception is caught
 * inside the try block. Both requests send the system http.agent property as User-Agent, open a
 * fresh connection per call and disconnect it in a finally block. POST bodies are built by
 * encodeParams and written before the response is read.
 */
package app.lyric

import android.util.Log
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

object LyricFetcher {

    /**
     * Builds a form-urlencoded body from the given key/value pairs.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun encodeParams(params: List<Pair<String, String>>): String {
        // Joins the pairs as key=value separated by &, with both sides UTF-8 form-encoded; for
        // [(a, 1), (b c, 2)] the result is a=1&b+c=2, and an empty list gives an empty string.
        val sb = StringBuilder()
        var first = true
        with(params.iterator()) {
            while (hasNext()) {
                // The flag puts & only between pairs, never before the first one.
                if (first) first = false
                else sb.append("&")
                val param = next()
                with(sb) {
                    append(URLEncoder.encode(param.first, "UTF-8"))
                    append("=")
                    append(URLEncoder.encode(param.second, "UTF-8"))
                }
            }
        }
        return sb.toString()
    }

    /**
     * Declared as operator so callers can write LyricFetcher[link]. A non-HTTPS link makes the
     * cast on the next line throw before the try block, so that exception reaches the caller
     * instead of producing an empty string.
     */
    operator fun get(link: String): String {
        val httpGetURL = URL(link)
        val connection = httpGetURL.openConnection() as HttpsURLConnection
        return try {
            with(connection) {
                requestMethod = "GET"

                // 设置请求超时时间
                readTimeout = 10 * 1000 //10s
                connectTimeout = 10 * 60 * 1000

                // If the http.agent property is unset, this cast throws and the catch below turns
                // it into an empty result.
                val userAgent = System.getProperty("http.agent") as String
                setRequestProperty("User-Agent", userAgent)
                connect()
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    val result = StringBuilder()
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        result.append(line)
                    }
                    reader.close()
                    result.toString()
                } else {
                    Log.i("LyricScript", "HTTP get not ok")
                    ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        } finally {
            // Runs after the result is computed, on the success, non-200 and exception paths
            // alike.
            connection.disconnect()
        }
    }

    /**
     * Unlike get, this returns from inside the with block on every path, and the finally block
     * still disconnects.
     */
    fun post(link: String, params: List<Pair<String, String>>): String {
        val postURL = URL(link)
        val connection = postURL.openConnection() as HttpsURLConnection
        try {
            with(connection) {
                readTimeout = 10 * 1000 //10s
                connectTimeout = 10 * 60 * 1000
                requestMethod = "POST"
                addRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                addRequestProperty("Accept", "*/*")
                val userAgent = System.getProperty("http.agent") as String
                setRequestProperty("User-Agent", userAgent)
                doInput = true
                doOutput = true
                // Requesting the output stream opens the connection, so the body is sent here and
                // the later connect call has nothing left to open.
                val os = outputStream
                val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                writer.write(encodeParams(params))
                writer.flush()
                writer.close()
                os.close()
                connect()
                // Reading responseCode waits for the server's reply to the body written above.
                return if (responseCode == HttpsURLConnection.HTTP_OK) {
                    //请求成功获得输入流
                    with(BufferedReader(InputStreamReader(inputStream))) {
                        val result = StringBuilder()
                        var line: String?
                        while (readLine().also { line = it } != null) {
                            result.append(line)
                        }
                        close()
                        result.toString()
                    }
                } else {
                    Log.i("LyricScript", "HTTP post not ok")
                    ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        } finally {
            connection.disconnect()
        }
    }

}
