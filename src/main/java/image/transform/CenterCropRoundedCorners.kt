/*
 * A Glide transformation that center-crops to a fixed width and height, then clips the crop to a
 * rounded rectangle on a fresh ARGB_8888 bitmap from the pool. outWidth and outHeight are ignored;
 * the constructor sizes are used instead.
 */
package image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CenterCropRoundedCorners(private val width: Int, private val radius: Float, private val height: Int) : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Radius, width and height all enter the key; radius 8.0, width 100 and height 50 give
        // center_crop_rounded_corners_8.0100x50.
        messageDigest.update(("center_crop_rounded_corners_" + radius + width + "x" + height).toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, width, height)
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.isAntiAlias = true
        val rect = RectF(0.0f, 0.0f, width.toFloat(), height.toFloat())
        // The rounded rectangle is drawn first so that SRC_IN keeps bitmap pixels only where it is
        // opaque.
        canvas.drawRoundRect(rect, radius, radius, paint)
        // Draw the cropped bitmap only inside the rounded rectangle.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint)
        // The intermediate crop goes back to the pool, but not when it is the input itself.
        if (bitmap != toTransform) {
            pool.put(bitmap)
        }
        return result
    }

    override fun equals(other: Any?): Boolean = other is CenterCropRoundedCorners &&
        other.radius == radius && other.width == width && other.height == height

    override fun hashCode(): Int = (radius.hashCode() * 31 + width) * 31 + height
}
