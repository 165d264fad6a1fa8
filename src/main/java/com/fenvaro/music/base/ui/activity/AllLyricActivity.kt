/*
 * Hosts the lyric search fragment in a bare container. When the fragment reports a pick, it copies
 * that file to the lyric folder under the playing song's title, broadcasts a lyric refresh and
 * closes.
 */
package com.fenvaro.music.base.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.image.MusicProvider
import app.lyric.search.LyricSearchFragment
import app.music.IntentHelper
import app.music.PlaylistActions
import app.player.MusicApplication
import model.LyricFile
import res.R
import java.io.File

/** Picks a lyric file on the device for the playing song. */
class AllLyricActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.lyric_container })
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.lyric_container, LyricSearchFragment.newInstance(), LyricSearchFragment.TAG).commit()
        }
    }

    /** The picked file becomes the playing song's lyric, and the player reloads it. */
    fun onLyricSelected(lyricFile: LyricFile) {
        val title = MusicApplication.getInstance().currentSong?.title
        // With no playing song nothing is copied or broadcast, but the screen still closes.
        if (title != null) {
            val target = File(MusicProvider.getLyricDir(), "$title.lrc")
            // A title of "Intro" gives Intro.lrc in the lyric folder. Kotlin's copyTo deletes an
            // existing target before copying, so the canonical comparison stops a file that
            // already is the target from deleting itself.
            if (lyricFile.file.canonicalFile != target.canonicalFile) lyricFile.file.copyTo(target, overwrite = true)
            sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(this).lyricsRefreshAction))
        }
        finish()
    }
}
