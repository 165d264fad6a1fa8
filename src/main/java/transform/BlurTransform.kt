/*
 * Blurs by shrinking the bitmap, averaging each pixel over a square window of its neighbours, and
 * returning the small bitmap for Glide to fit to the target. equals, hashCode and the disk cache
 * key are all built from radius and sampling, so each parameter pair is cached separately.
 */
package transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blurs a cover for a background: scaled down by [sampling], box-blurred over [radius] pixels each
 * way, and let Glide scale it back up.
 */
class BlurTransform(private val radius: Int, private val sampling: Int) : BitmapTransformation() {
    /**
     * Radius 2 and sampling 8 give a 5×5 window over an image one eighth of the original width and
     * height.
     */
    constructor(context: Context) : this(2, 8)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // For example, a 100×60 cover with sampling 8 shrinks to 12×7; maxOf(1, …) keeps each side
        // at least 1 pixel when the image is smaller than sampling.
        val small = Bitmap.createScaledBitmap(toTransform, maxOf(1, toTransform.width / sampling), maxOf(1, toTransform.height / sampling), true)
        val w = small.width; val h = small.height
        val src = IntArray(w * h).also { small.getPixels(it, 0, w, 0, 0, w, h) }
        val out = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
            // Only pixels inside the bitmap are counted, so a corner pixel with radius 2 averages
            // 3×3 = 9 pixels. The centre pixel is always counted, so n is never 0.
            for (dy in -radius..radius) for (dx in -radius..radius) {
                val px = x + dx; val py = y + dy
                if (px in 0 until w && py in 0 until h) {
                    val c = src[py * w + px]
                    // ushr reads alpha without sign extension, and each channel is summed
                    // separately, so no channel carries into another.
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff; n++
                }
            }
            // Integer division averages each channel, and the four results are packed back into
            // one ARGB int.
            out[y * w + x] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * The key text matches hashCode's, so the disk cache and in-memory equality agree on which
     * transforms are the same.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update("$ID($radius,$sampling)".toByteArray())

    override fun equals(other: Any?) = other is BlurTransform && other.radius == radius && other.sampling == sampling
    override fun hashCode() = "$ID($radius,$sampling)".hashCode()

    private companion object {
        const val ID = "transform.BlurTransform"
    }
}
