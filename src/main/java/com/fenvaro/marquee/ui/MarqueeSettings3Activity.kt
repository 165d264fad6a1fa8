/*
 * Builds its colour choices at run time: one radio button per colour resource, tinted with that
 * colour and checked when it equals the preview's colour. The switch saves the marquee state and
 * passes it with the preview to CrashHandler.show; a colour click saves the colour and repaints
 * the preview. Every change sets RESULT_OK, so the result stays OK even if the user later undoes
 * the change.
 */
package com.fenvaro.marquee.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.fenvaro.marquee.view.MarqueeView
import config.BannerConfig
import crash.CrashHandler
import prefs.PreferenceStore
import res.R

/**
 * The marquee settings: switches the edge light on or off and picks its colour, with a preview.
 * Each change is saved at once and answers RESULT_OK, so the opener knows to refresh its marquee.
 */
class MarqueeSettings3Activity : AppCompatActivity() {
    private lateinit var preview: MarqueeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.marquee_settings)
        setTitle(R.string.home_marquee_settings)
        preview = findViewById(R.id.marqueePreview)
        CrashHandler.prepare(this, preview)

        val toggle = findViewById<SwitchCompat>(R.id.marqueeSwitch)
        toggle.isChecked = BannerConfig.isEnabled(this)
        toggle.setOnCheckedChangeListener { _, on ->
            PreferenceStore.put(this, BannerConfig.KEY_MARQUEE_STATE, on)
            setResult(RESULT_OK)
            CrashHandler.show(this, preview, on)
        }

        val group = findViewById<RadioGroup>(R.id.marqueeColors)
        // COLORS and NAMES are paired by index, so both arrays must keep the same length and
        // order.
        for (i in COLORS.indices) {
            val color = ContextCompat.getColor(this, COLORS[i])
            val button = RadioButton(this)
            // Generated ids let the RadioGroup track which button is checked.
            button.id = View.generateViewId()
            button.setText(NAMES[i])
            button.buttonTintList = ColorStateList.valueOf(color)
            button.isChecked = color == preview.color
            button.setOnClickListener {
                PreferenceStore.put(this, MarqueeView.KEY_COLOR, color)
                setResult(RESULT_OK)
                preview.color = color
            }
            group.addView(button)
        }
        // Runs once with the saved switch state so the preview matches it on open.
        CrashHandler.show(this, preview, toggle.isChecked)
    }

    private companion object {
        val COLORS = intArrayOf(R.color.marquee_blue, R.color.marquee_green, R.color.marquee_pink, R.color.marquee_orange)
        val NAMES = intArrayOf(R.string.marquee_blue, R.string.marquee_green, R.string.marquee_pink, R.string.marquee_orange)
    }
}
