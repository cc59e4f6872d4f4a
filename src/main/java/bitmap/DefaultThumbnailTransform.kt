package bitmap

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * The video cover transform used when the video's size is unknown: the frame is scaled down to fit
 * in [maxSize] x [maxSize] (the bound the sized branch uses), keeping its aspect ratio; smaller
 * frames are kept as they are.
 */
class DefaultThumbnailTransform(private val maxSize: Int = 1480) : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("default_thumbnail_$maxSize").toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (toTransform.width <= maxSize && toTransform.height <= maxSize) return toTransform
        return TransformationUtils.fitCenter(pool, toTransform, maxSize, maxSize)
    }

    override fun equals(other: Any?): Boolean = other is DefaultThumbnailTransform && other.maxSize == maxSize

    override fun hashCode(): Int = "default_thumbnail".hashCode() * 31 + maxSize
}
