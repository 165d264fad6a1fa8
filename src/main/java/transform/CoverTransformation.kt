/*
 * Rounds a cover's corners through Glide's TransformationUtils, with a radius of 8 dp converted to
 * pixels for the given context.
 */
package transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import utils.DimensionHelper
import java.security.MessageDigest

/** A cover thumbnail with rounded corners of 8 dp. */
class CoverTransformation(context: Context) : BitmapTransformation() {
    /**
     * The pixel radius depends on the context's screen density.
     */
    private val radius = DimensionHelper.dpToPx(context, 8)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    /**
     * The pixel radius is part of the cache key and of equals, so a cover rounded at one radius is
     * not reused where the radius differs.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update("$ID($radius)".toByteArray())
    override fun equals(other: Any?) = other is CoverTransformation && other.radius == radius
    override fun hashCode() = "$ID($radius)".hashCode()

    private companion object {
        const val ID = "transform.CoverTransformation"
    }
}
