/*
 * Started through launch, which packs the page address into an intent extra. onCreate loads that
 * address into a WebView that fills the screen; an intent without the extra shows an empty view.
 */
package net.fenvaro.android.xmlparser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows the privacy policy page in a WebView. */
class PrivacyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val EXTRA_URL = "url"

        @JvmStatic
        fun launch(activity: Activity, url: String) {
            activity.startActivity(Intent(activity, PrivacyActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }
}
