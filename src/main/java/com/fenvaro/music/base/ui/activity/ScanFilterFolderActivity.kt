/*
 * Shows one line built from the two numbers that start put in the intent, and on Done sends a
 * broadcast limited to this app's package before finishing.
 */
package com.fenvaro.music.base.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.music.base.R

/**
 * The scan's result: how many songs were found with the minimum duration used. Done tells the scan
 * screen to close ("scan_filter_update_music") and closes this one.
 */
class ScanFilterFolderActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_COUNT = "extra_count"
        private const val EXTRA_DURATION = "extra_duration"

        /**
         * count and durationSeconds fill the two slots of the scan_result string in that order.
         */
        fun start(context: Context, count: Int, durationSeconds: Int) {
            context.startActivity(Intent(context, ScanFilterFolderActivity::class.java)
                .putExtra(EXTRA_COUNT, count).putExtra(EXTRA_DURATION, durationSeconds))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_filter_folder)
        findViewById<TextView>(R.id.scan_result).text = getString(R.string.scan_result,
            intent.getIntExtra(EXTRA_COUNT, 0), intent.getIntExtra(EXTRA_DURATION, 0))
        findViewById<TextView>(R.id.done).setOnClickListener {
            // setPackage keeps the broadcast inside this app, so only its own receivers hear it.
            sendBroadcast(Intent("scan_filter_update_music").setPackage(packageName))
            finish()
        }
    }
}
