/*
 * Paints a bitmap and then a coin bitmap over it, placing the coin by coinBounds, which are
 * fractions of the destination rectangle. copyScaled yields a cropped copy whose coin fractions
 * are recomputed for the new size.
 */
package app.notebook.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import app.diary.util2.DiaryUtils

class CoinBitmapDrawable(
    resources: Resources,
    source: Bitmap?,
    val coinBitmap: Bitmap,
    val coinBounds: RectF,
) : BitmapDrawable(resources, source) {
    /**
     * Scratch rect reused by drawCoin so it does not allocate on each call.
     */
    private val drawBounds = RectF()

    init {
        paint.isFilterBitmap = true
        paint.isAntiAlias = true
    }

    fun copyScaled(resources: Resources): CoinBitmapDrawable {
        val scaled = DiaryUtils.cropBitmap(bitmap, false)
        // Horizontal fractions shift by this pixel amount, while vertical ones only rescale; e.g.
        // width 700 gives 40, so left 0.5 becomes (350-40)/scaled.width.
        val coinCrop = (bitmap.width * 0.05714285714285714).toInt().toFloat()
        val scaledCoinBounds = RectF(
            (coinBounds.left * bitmap.width - coinCrop) / scaled.width,
            (coinBounds.top * bitmap.height) / scaled.height,
            (coinBounds.right * bitmap.width - coinCrop) / scaled.width,
            (coinBounds.bottom * bitmap.height) / scaled.height,
        )
        return CoinBitmapDrawable(resources, scaled, coinBitmap, scaledCoinBounds)
    }

    fun drawCoin(canvas: Canvas, destination: RectF) {
        drawBounds.set(
            destination.left + destination.width() * coinBounds.left,
            destination.top + destination.height() * coinBounds.top,
            destination.left + destination.width() * coinBounds.right,
            destination.top + destination.height() * coinBounds.bottom,
        )
        canvas.drawBitmap(coinBitmap, null, drawBounds, paint)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The coin is drawn after the base so it appears on top, across the full bounds.
        drawCoin(canvas, RectF(bounds))
    }
}
