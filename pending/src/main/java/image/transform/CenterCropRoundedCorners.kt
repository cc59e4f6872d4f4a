package image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import bitmap.BitmapCrops
import bitmap.BitmapTransform
import pool.BitmapReusePool
import text.TextCharsets
import java.security.MessageDigest

class CenterCropRoundedCorners(private val width: Int, private val radius: Float, private val height: Int) : BitmapTransform() {
    override fun updateKey(messageDigest: MessageDigest) {
        messageDigest.update(("center_crop_rounded_corners_" + radius + width + "x" + height).toByteArray(TextCharsets.DEFAULT))
    }

    override fun transform(pool: BitmapReusePool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = BitmapCrops.centerCrop(pool, toTransform, width, height)
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.isAntiAlias = true
        val rect = RectF(0.0f, 0.0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)
        // Draw the cropped bitmap only inside the rounded rectangle.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint)
        if (bitmap != toTransform) {
            pool.put(bitmap)
        }
        return result
    }

    override fun equals(other: Any?): Boolean = other is CenterCropRoundedCorners &&
        other.radius == radius && other.width == width && other.height == height

    override fun hashCode(): Int = (radius.hashCode() * 31 + width) * 31 + height
}
