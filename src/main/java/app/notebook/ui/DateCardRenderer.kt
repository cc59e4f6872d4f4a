/*
 * Draws an animated date card for a notebook: the earliest and latest entry dates become year text
 * plus a month/day row. Two full-size layers are painted once at construction: the face-coloured
 * base and a white-only copy of the same text. render then composites a radial highlight, masked
 * to that white text, over the base, and its strength and position depend on progress. All three
 * bitmaps share the renderer's lifetime and are recycled by close, so no bitmap returned by render
 * may be used after that.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import notebook.Day
import notebook.NotebookEnding
import notebook.NotebookEntry

internal class DateCardRenderer(
    context: Context,
    entries: List<NotebookEntry>,
    private val palette: PaperPalette,
) : AutoCloseable {
    /**
     * Each entry's date is read in its own time zone, or UTC when it has none; dates before AD 1
     * or after year 9999 are dropped.
     */
    private val dateRange = run {
        val dates = entries.mapNotNull { entry ->
            val calendar = GregorianCalendar(TimeZone.getTimeZone(entry.timeZoneID ?: "UTC"))
            // Use a purely Gregorian calendar so early dates are not switched to the Julian calendar.
            calendar.gregorianChange = Date(Long.MIN_VALUE)
            calendar.timeInMillis = entry.date
            val year = calendar.get(Calendar.YEAR)
            if (calendar.get(Calendar.ERA) != GregorianCalendar.AD || year !in 1..9999) null else Day(
                year,
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
            )
        }
        // With no usable dates the range is null, so both layers stay blank apart from the base's
        // face colour. Otherwise the range pairs the minimum and maximum Day.
        dates.reduceOrNull { first, day -> minOf(first, day) }?.let { NotebookEnding(it, dates.reduce { last, day -> maxOf(last, day) }) }
    }
    private val typeface = Typeface.createFromAsset(context.assets, "fonts/RobotoSlab-ExtraBold-Digits.ttf")
    /**
     * These must stay below dateRange and typeface, because createLayer reads both while the
     * fields are still being initialised.
     */
    private val baseBitmap = createLayer(outline = false)
    private val glowBitmap = createLayer(outline = true)
    private val canvasBitmap = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888)
    /**
     * Tracks whether the last drawn frame had fully settled, so that canvasBitmap can be returned
     * without redrawing.
     */
    private var wasBright = false

    fun render(progress: Double): Bitmap {
        // Non-finite progress is treated as finished; the rest is clamped to 0..1 and spread over
        // 3.2 reveal units, so progress 0.05 gives 0.16, which falls at or below 0.2 and shows the
        // plain base.
        val clipped = if (progress.isFinite()) progress.coerceIn(0.0, 1.0) else 1.0
        val reveal = clipped * REVEAL_SEGMENTS
        if (reveal <= BASE_SEGMENTS) return baseBitmap
        // From 0.6875 on (reveal 2.2), fade, spread and release are all saturated at 1, so every
        // later frame would be identical to the one already in canvasBitmap.
        if (clipped >= CROSSFADE_START && wasBright) return canvasBitmap
        val fade = smoothstep((reveal - BASE_SEGMENTS) / FADE_SEGMENTS)
        val release = smoothstep((reveal - 1.5) / 0.7)
        // Example, progress 0.5: reveal 1.6, fade 1, release ≈0.055, so trail ≈ (1 − 0.028) × 0.68
        // ≈ 0.66 and the highlight alpha is about 169.
        val trail = (1.0 - release * TRAIL_RELEASE) * fade * 0.85 * 0.8
        val spread = smoothstep((reveal - BASE_SEGMENTS) / 1.4)
        val isRange = dateRange?.let { it.first.year != it.last.year } == true
        // The band matches the text laid out by createLayer: from the top of the year text
        // (baseline 0.395 or 0.48 of HEIGHT, less the text size) down to the month/day row.
        val rowTop = if (isRange) HEIGHT * 0.395f - 39f else HEIGHT * 0.48f - 50f
        val rowBottom = if (isRange) HEIGHT * 0.643f else HEIGHT * 0.568f
        val cx = ((0.4 * spread + 0.08) * 270).toFloat()
        val cy = ((0.45 * spread + 0.1) * (rowBottom - rowTop) + rowTop).toFloat()
        // As spread grows from 0 to 1, the centre moves right (x from 21.6 to 129.6 design units)
        // and down through the band, and the radius grows from 75.6 to 264.6.
        val radius = ((spread * 0.7 + 0.28) * 270).toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val canvas = Canvas(canvasBitmap)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.drawBitmap(baseBitmap, 0f, 0f, paint)

        // Tint the glow layer with a radial highlight, drawn in card coordinates.
        val blurredClip = canvas.saveLayer(0f, 0f, CARD_WIDTH.toFloat(), CARD_HEIGHT.toFloat(), null)
        canvas.drawBitmap(glowBitmap, 0f, 0f, paint)
        canvas.scale(CARD_WIDTH / WIDTH, CARD_HEIGHT / HEIGHT)
        // SRC_IN keeps the gradient only where the glow layer already has pixels, so the highlight
        // lights the text and nothing else.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        paint.alpha = (trail * 255).roundToInt()
        paint.shader = RadialGradient(
            cx,
            cy,
            radius,
            intArrayOf(Color.argb(242, 255, 241, 201), Color.argb(166, 255, 239, 192), Color.argb(0, 255, 245, 220)),
            floatArrayOf(0f, 0.45f, 1f),
            Shader.TileMode.CLAMP,
        )
        canvas.drawRect(0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(), paint)
        canvas.restoreToCount(blurredClip)
        // The flag is only set after a finished draw, so the first frame past the threshold is
        // still painted once.
        wasBright = clipped >= CROSSFADE_START
        return canvasBitmap
    }

    override fun close() {
        baseBitmap.recycle()
        glowBitmap.recycle()
        canvasBitmap.recycle()
    }

    /**
     * The outline layer skips the face fill and draws everything in white, producing a transparent
     * mask that has exactly the base layer's text shapes.
     */
    private fun createLayer(outline: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888)
        if (!outline) bitmap.eraseColor(PaperPalette.argbColor(palette.face, 255))
        val range = dateRange ?: return bitmap
        val canvas = Canvas(bitmap)
        // All drawing uses a 270 × 383.1 design space scaled to the 1008 × 1431 bitmap (about 3.73
        // in each direction).
        canvas.scale(CARD_WIDTH / WIDTH, CARD_HEIGHT / HEIGHT)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.typeface = this@DateCardRenderer.typeface
            textAlign = Paint.Align.CENTER
        }
        val dateColor = if (outline) Color.WHITE else Color.rgb(179, 151, 98)
        val labelColor = if (outline) Color.WHITE else Color.rgb(130, 112, 82)
        val start = range.first
        val end = range.last
        // A single year is drawn large; different years are stacked at size 39, and only the base
        // layer gets the short divider between them.
        if (start.year == end.year) {
            paint.textSize = 50f
            paint.color = dateColor
            canvas.drawText(start.year.toString(), 135f, 183.89188f, paint)
        } else {
            paint.textSize = 39f
            paint.color = dateColor
            canvas.drawText(start.year.toString(), 135f, 151.3277f, paint)
            paint.textSize = 39f
            paint.color = dateColor
            canvas.drawText(end.year.toString(), 135f, 212.625f, paint)
            if (!outline) {
                paint.color = Color.argb(153, 130, 112, 82)
                paint.strokeWidth = 0.7f
                canvas.drawLine(127f, 170.09999f, 143f, 170.09999f, paint)
            }
        }
        val rowY = (if (start.year != end.year) 0.643f else 0.568f) * HEIGHT
        // The row reads start month, start day, end month, end day at x 88, 108, 162 and 182, each
        // padded to two digits.
        for ((index, day) in listOf(start.month, start.day, end.month, end.day).withIndex()) {
            val value = String.format(Locale.ROOT, "%02d", day)
            val offset = intArrayOf(-47, -27, 27, 47)[index]
            paint.textSize = 9f
            paint.color = labelColor
            canvas.drawText(value, (135 + offset).toFloat(), rowY, paint)
        }
        paint.color = labelColor
        paint.strokeWidth = 0.6f
        canvas.drawLine(129f, rowY - 3f, 141f, rowY - 3f, paint)
        // These dots fall between each month and day pair, and the dash at 129–141 separates the
        // start pair from the end pair.
        for (separatorX in intArrayOf(98, 172)) canvas.drawCircle(separatorX.toFloat(), rowY - 3f, 0.65f, paint)
        return bitmap
    }

    private companion object {
        const val CARD_WIDTH = 1008
        const val CARD_HEIGHT = 1431
        const val WIDTH = 270f
        const val HEIGHT = 383.1081f
        const val REVEAL_SEGMENTS = 3.2
        const val BASE_SEGMENTS = 0.2
        const val FADE_SEGMENTS = 0.8
        const val TRAIL_RELEASE = 0.5
        const val CROSSFADE_START = 0.6875

        /**
         * Hermite easing clamped to 0..1: for example 0.5 maps to 0.5 and 0.25 maps to 0.15625.
         */
        fun smoothstep(value: Double): Double {
            val t = value.coerceIn(0.0, 1.0)
            return t * t * (3 - 2 * t)
        }
    }
}
