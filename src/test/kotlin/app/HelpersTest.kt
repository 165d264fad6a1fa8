/*
 * Robolectric tests for small shared helpers: the equalizer band count, typed null arrays with
 * index checks, a DatabaseHelper subclass, and WebViewHelper calls that the test WebView doesn't
 * support. Each test builds its own objects from the Robolectric application context, except the
 * band test, which changes the shared EqualizerSettings instance and resets it.
 */
package app

import android.database.sqlite.SQLiteDatabase
import android.content.Context
import android.webkit.WebView
import app.equalizer.EqualizerBands
import app.settings.EqualizerSettings
import app.storage.DatabaseHelper
import app.util.checkToIndex
import app.util.newArrayOfNulls
import app.webkit.WebViewHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The helpers that callers use do what they say. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun bandCountFollowsTheEqualizerMode() {
        // The instance is shared, so the test leaves isTenBandMode set to false at the end for
        // other tests.
        val settings = EqualizerSettings.instance
        settings.isTenBandMode = true
        assertEquals(10, EqualizerBands.companion.bandCount)
        settings.isTenBandMode = false
        assertEquals(5, EqualizerBands.companion.bandCount)
        settings.isTenBandMode = null
        // A null mode makes bandCount throw rather than fall back to a default.
        assertThrows(NullPointerException::class.java) { EqualizerBands.companion.bandCount }
        settings.isTenBandMode = false
    }

    @Test
    fun arraysKeepTheirElementTypeAndIndexesAreChecked() {
        // The element type comes from the sample array and the length from the second argument, so
        // this gives a String[3] of nulls.
        val copy = newArrayOfNulls(arrayOf("a", "b"), 3)
        assertEquals(String::class.java, copy.javaClass.componentType)
        assertArrayEquals(arrayOfNulls<String>(3), copy)
        // A toIndex equal to the size is allowed; one past it throws.
        checkToIndex(3, 3)
        assertThrows(IndexOutOfBoundsException::class.java) { checkToIndex(4, 3) }
    }

    @Test
    fun databaseHelperOpensANamedDatabase() {
        val helper = object : DatabaseHelper(context, "helper.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE t (v TEXT)")
            override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) {}
            // Returns the writable database, so the insert and the query below reach the same
            // file.
            override fun openDatabase(): SQLiteDatabase = writableDatabase
        }
        helper.openDatabase().execSQL("INSERT INTO t VALUES (?)", arrayOf("x"))
        helper.readableDatabase.rawQuery("SELECT v FROM t", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("x", it.getString(0))
        }
    }

    @Test
    fun webViewFeaturesThatTheWebViewLacksFail() {
        val webView = WebView(context)
        // The WebView that Robolectric provides lacks these features, so each helper is expected
        // to throw instead of doing nothing.
        assertThrows(UnsupportedOperationException::class.java) { WebViewHelper.isMultiProcessEnabled() }
        assertThrows(UnsupportedOperationException::class.java) { WebViewHelper.setAudioMuted(webView, true) }
        assertThrows(UnsupportedOperationException::class.java) { WebViewHelper.removeWebMessageListener(webView, "s") }
    }
}
