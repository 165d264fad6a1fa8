package music.player.equalizer.bass.boost.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The play slide in the home screen's status panel; the home screen puts its content in. */
class SlideView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
