/*
 * Implements both pager interfaces with one method, so ViewPager and ViewPager2 get the same
 * effect.
 */
package transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** The library pagers' page effect (the main screen's ViewPager2, the library screen's ViewPager): 0 a plain slide, 1 pages fade, 2 pages shrink as they leave. */
class LibraryPageTransformer(private val type: Int) : ViewPager2.PageTransformer, ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // position is 0 for the centred page and ±1 one page away, and clamping holds farther
        // pages at the full effect. At 0.4, type 1 gives alpha 0.6 and type 2 gives scale 0.94;
        // any other type changes nothing.
        val away = abs(position).coerceAtMost(1f)
        when (type) {
            1 -> page.alpha = 1f - away
            2 -> { val scale = 1f - away * 0.15f; page.scaleX = scale; page.scaleY = scale }
        }
    }
}
