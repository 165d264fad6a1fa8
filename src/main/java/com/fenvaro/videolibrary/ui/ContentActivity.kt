/*
 * Sets the toolbar as the action bar with an up arrow, puts the videos/folders toggle page into
 * the content container, and inflates the content menu.
 */
package com.fenvaro.videolibrary.ui

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenvaro.videolibrary.R
import com.fenvaro.videolibrary.ui.toggle.VideoToggleFragment

/**
 * The video library's screen, opened from the home screen's drawer (OpenContentListener). Its
 * container holds the videos/folders toggle page; its menu gives that page the back and search items.
 */
class ContentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Runs only on a fresh start. After recreation the fragment manager restores the page
        // itself, and a second replace would rebuild it.
        if (savedInstanceState == null) {
            // The tag from VideoToggleFragment.getTag lets the page be found by tag later.
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_container, VideoToggleFragment.newInstance(), VideoToggleFragment.getTag())
                .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_content, menu)
        // Returning true makes the inflated menu show.
        return true
    }
}
