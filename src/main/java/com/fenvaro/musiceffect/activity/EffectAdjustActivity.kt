/*
 * Builds the equalizer screen in code: a switch, then one seek bar per band and one each for bass
 * and virtualizer, all read from PreferenceStore at start. A bar change writes its key and then
 * asks the running service to restart its audio effect, so the new value takes hold on the playing
 * session. The switch goes straight to EffectManager instead.
 */
package com.fenvaro.musiceffect.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.fenvaro.musiceffect.utils.EffectManager
import com.fenvaro.musiclib.service.MusicService
import prefs.PreferenceStore
import res.R

/**
 * The equalizer screen: the effects switch, five band levels (-15 dB to +15 dB), bass boost and
 * virtualizer strength (0 to 1000). Each change is stored in EffectManager's effect_* settings and
 * put on the playing session at once.
 */
class EffectAdjustActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(SwitchCompat(this).apply {
            setText(R.string.queue_effect_enabled)
            // The default's type decides what the cast expects, and a missing key reads as false.
            isChecked = PreferenceStore.get(this@EffectAdjustActivity, "effect_enabled", false) as Boolean
            setOnCheckedChangeListener { _, on -> EffectManager.getInstance().setEnabled(this@EffectAdjustActivity, on) }
        })
        // A stored "300,,-200" gives 300, 0, -200, 0, 0: empty or unparsable entries are 0, and
        // entries past the fifth are dropped.
        val levels = IntArray(BANDS.size)
        (PreferenceStore.get(this, "effect_band_levels", "") as String).split(",").forEachIndexed { i, v ->
            if (i < levels.size) levels[i] = v.trim().toIntOrNull() ?: 0
        }
        BANDS.forEachIndexed { band, hz ->
            addBar(layout, getString(R.string.queue_band, hz), 3000, levels[band] + 1500) { p ->
                levels[band] = p - 1500
                PreferenceStore.put(this, "effect_band_levels", levels.joinToString(","))
            }
        }
        addBar(layout, getString(R.string.queue_bass), 1000, PreferenceStore.get(this, "effect_bass_strength", 0) as Int) { p ->
            PreferenceStore.put(this, "effect_bass_strength", p)
        }
        addBar(layout, getString(R.string.queue_virtualizer), 1000, PreferenceStore.get(this, "effect_virtualizer_strength", 0) as Int) { p ->
            PreferenceStore.put(this, "effect_virtualizer_strength", p)
        }
        setContentView(ScrollView(this).apply { addView(layout) })
    }

    private fun addBar(layout: LinearLayout, label: String, max: Int, value: Int, onChange: (Int) -> Unit) {
        layout.addView(TextView(this).apply { text = label })
        layout.addView(SeekBar(this).apply {
            this.max = max
            progress = value
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress set in code, such as the starting value, neither stores nor
                    // restarts anything.
                    if (!fromUser) return
                    onChange(progress)
                    // With no running service the value is only stored, and it is read again the
                    // next time the effects are attached.
                    MusicService.getInstance()?.restartAudioEffect()
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        })
    }

    companion object {
        private val BANDS = intArrayOf(60, 230, 910, 3600, 14000)
    }
}
