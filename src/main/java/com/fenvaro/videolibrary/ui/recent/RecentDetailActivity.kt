/*
 * Shows the toolbar titled with the recent-videos string and fills the content container with
 * RecentVideoFragment, given "recent" and 4 and with no ad.
 */
package com.fenvaro.videolibrary.ui.recent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import res.R

/** The whole list of recently played videos, opened from the video home's recent strip. */
class RecentDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.video_recent)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The fragment is replaced only on a fresh start; after recreation the restored one stays.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_container, RecentVideoFragment.newInstance("recent", 4, showAd = false))
                .commit()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RecentDetailActivity::class.java))
        }
    }
}
