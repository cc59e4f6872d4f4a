/*
 * Renders a number as a 512×267 bitmap. It first turns the digits into a text path and fits that
 * path into a 32×16 unit box with a 0.7 unit margin on each side. The path is drawn in black, and
 * the pixels go to the native fields call together with the horizontal scale. That call's result
 * becomes the returned bitmap, which is cached by number. The native library loads when the class
 * is first used, and the typeface loads on the first render.
 */
package dev.obtafen.ui

import app.notebook.ui.BitmapLruCache
import app.notebook.ui.NotebookStyle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import kotlin.math.min

class YearImprint(val config: NotebookStyle) {
    companion object {
        init {
            System.loadLibrary("notebook_layout_jni")
        }
    }

    private val typeface = lazy { config.typeface() }
    private val bitmapCache = BitmapLruCache(2 * 1024 * 1024, 4)

    private external fun fields(argb: IntArray, width: Int, height: Int, scale: Double): IntArray

    fun renderNumber(number: Int): Bitmap {
        // A cached result is returned as the same Bitmap object, so callers share it.
        bitmapCache.get(number)?.let { return it as Bitmap }

        val targetWidth = 512
        val targetHeight = 267
        val path = Path()
        val text = number.toString()
        val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = this@YearImprint.typeface.value as Typeface
            textSize = 100f
        }
        numberPaint.getTextPath(text, 0, text.length, 0f, 0f, path)
        val drawBounds = RectF()
        path.computeBounds(drawBounds, true)
        // Fit the digits into a 32 x 16 box
        val scale = min(
            32f / drawBounds.width(),
            16f / drawBounds.height()
        )
        val matrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(
                (32 - drawBounds.width() * scale) / 2 + 0.7f - drawBounds.left * scale,
                (16 - drawBounds.height() * scale) / 2 + 0.7f - drawBounds.top * scale,
            )
        }
        path.transform(matrix)
        val composite = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(composite)
        // The scales map 32 + 2 × 0.7 = 33.4 by 16 + 2 × 0.7 = 17.4 units onto the pixel grid.
        // That gives about 15.33 pixels per unit horizontally and 15.34 vertically.
        val sx = targetWidth / 33.4
        val sy = targetHeight / 17.4f
        canvas.scale(sx.toFloat(), sy)
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK })
        val pixels = IntArray(targetWidth * targetHeight)
        composite.getPixels(pixels, 0, targetWidth, 0, 0, targetWidth, targetHeight)
        composite.recycle()
        // The intermediate bitmap is already recycled at this point; only the bitmap built from
        // the native result is cached and returned.
        return Bitmap.createBitmap(
            fields(pixels, targetWidth, targetHeight, sx),
            targetWidth,
            targetHeight,
            Bitmap.Config.ARGB_8888,
        ).also { bitmapCache.put(number, it) }
    }
}
