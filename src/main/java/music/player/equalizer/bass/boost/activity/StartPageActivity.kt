/*
 * Launch screen on the base start-page activity. It names HomeActivity as the screen to open next,
 * opens the privacy page, and builds its content view in code. That view is one indeterminate
 * horizontal progress bar, tinted in the primary colour and pinned to the bottom with side
 * margins.
 */
package music.player.equalizer.bass.boost.activity

import launcher.StartPageBaseActivity
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import net.fenvaro.android.xmlparser.PrivacyActivity
import res.R
import utils.DimensionHelper

class StartPageActivity : StartPageBaseActivity() {
    override fun getMainActivityClass(): Class<*> {
        return HomeActivity::class.java
    }

    override fun showPrivacy() {
        PrivacyActivity.launch(this, "https://privacy.example/view/policy")
    }

    override fun initContentView() {
        val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.indeterminateTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary))
        progressBar.isIndeterminate = true
        // Width fills the parent. The WRAP_CONTENT height is replaced below by a fixed 30 dp
        // converted to pixels.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.BOTTOM
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.bottom_margin)
        val startEndMargin = resources.getDimensionPixelSize(R.dimen.side_margin)
        params.marginStart = startEndMargin
        params.marginEnd = startEndMargin
        params.height = DimensionHelper.dpToPx(this, 30)
        setContentView(progressBar, params)
    }
}
