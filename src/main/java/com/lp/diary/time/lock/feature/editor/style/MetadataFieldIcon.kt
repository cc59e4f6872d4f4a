/*
 * Draws a metadata field's icon bitmap tinted to one color inside the drawable's bounds. Decoded
 * bitmaps are shared between all instances through a synchronized per-field cache. Each instance
 * builds its own paint whose color matrix replaces every pixel's RGB with the tint and rescales
 * its alpha. The drawing alpha comes from setAlpha, while outside color filters are ignored.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.lp.diary.time.lock.R

class MetadataFieldIcon(
    resources: Resources,
    val field: DiaryMetadataField,
    val color: Int,
) : Drawable() {
    /**
     * The cache is keyed by field only, so the first Resources to decode a field's bitmap supplies
     * it to every later instance.
     */
    private val bitmap = synchronized(iconCache) {
        iconCache.getOrPut(field) {
            // The when must cover every enum entry, so a new DiaryMetadataField fails to compile
            // until it gets an icon here.
            val resId = when (field) {
                DiaryMetadataField.MOOD -> R.drawable.filter_favorite
                DiaryMetadataField.WEATHER -> R.drawable.ic_weather
                DiaryMetadataField.WORDS -> R.drawable.filter_list
                DiaryMetadataField.NOTEBOOK -> R.drawable.ic_calendar
                DiaryMetadataField.TAGS -> R.drawable.filter_tag
                DiaryMetadataField.LOCATION -> R.drawable.location
            }
            // Decodes at the file's own pixel size with no density scaling, because draw stretches
            // the bitmap into its target rect anyway.
            val options = BitmapFactory.Options().apply { inScaled = false }
            BitmapFactory.decodeResource(resources, resId, options)
        }
    }
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private var alpha = 255

    init {
        val contrast = when (field) {
            DiaryMetadataField.MOOD -> 1.0119047f
            DiaryMetadataField.WEATHER -> 1.126506f
            else -> 1.113095f
        }
        val translate = when (field) {
            DiaryMetadataField.MOOD -> -0.011904762f
            DiaryMetadataField.WEATHER -> -0.026506f
            else -> -0.013095f
        }
        // Rows are R, G, B, A: the first three ignore the source and output the tint's channel,
        // and the last gives A' = contrast·A + translate·255. For MOOD, A=255 gives about 258 − 3
        // = 255, and A=0 gives about −3, which clamps to 0.
        val matrix = floatArrayOf(
            0f,
            0f,
            0f,
            0f,
            Color.red(color).toFloat(),
            0f,
            0f,
            0f,
            0f,
            Color.green(color).toFloat(),
            0f,
            0f,
            0f,
            0f,
            Color.blue(color).toFloat(),
            0f,
            0f,
            0f,
            contrast,
            translate * 255f,
        )
        paint.colorFilter = ColorMatrixColorFilter(ColorMatrix(matrix))
    }

    override fun draw(canvas: Canvas) {
        // The icon is 17/18 of the width (the full width for WEATHER) and is centred using the
        // width on both axes. For example, a width of 36 gives size 34 and inset 1.
        val size = (if (field == DiaryMetadataField.WEATHER) 18f else 17f) * (bounds.width() / 18f)
        val inset = (bounds.width() - size) / 2f
        val target = RectF(
            bounds.left + inset,
            bounds.top + inset,
            bounds.left + inset + size,
            bounds.top + inset + size,
        )
        // The alpha is applied on every draw, so the value from setAlpha takes effect at the next
        // draw after invalidateSelf.
        paint.alpha = alpha
        canvas.drawBitmap(bitmap, null, target, paint)
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    /**
     * Ignored, because the paint's filter must stay the tint matrix set in init.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) = Unit

    @Deprecated("Host API")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        val iconCache = mutableMapOf<DiaryMetadataField, Bitmap>()
    }
}
