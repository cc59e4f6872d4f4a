package videobook

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import app.notebook.ui.A5PageRenderer
import app.notebook.ui.PaperPalette
import notebook.Notebook
import java.util.Locale

/**
 * The last page of the notebook video: the notebook's name over a short rule and the year on its
 * cover, on the paper of [palette]. The text fades in and settles 4 mm upwards over the first
 * [SETTLE_PROGRESS] of the end phase (2.2 s of its 3.2 s) and then stays still, so frames from
 * there on are the same (TimelineFrameRenderer caches them). The page bitmap belongs to this
 * renderer: [render] redraws and returns the same bitmap, [close] frees it.
 */
class EndPageRenderer(private val context: Context, private val config: Notebook, private val palette: PaperPalette) : AutoCloseable {
    private var page: Bitmap? = null
    private var drawnAt = Double.NaN

    /** The end page at [progress] (0..1) of the end phase. */
    fun render(progress: Double): Bitmap {
        val bitmap = page?.takeIf { !it.isRecycled } ?: A5PageRenderer.createPageBitmap().also {
            page = it
            drawnAt = Double.NaN
        }
        val t = (progress / SETTLE_PROGRESS).coerceIn(0.0, 1.0)
        if (t == drawnAt) return bitmap
        drawnAt = t
        val eased = (t * t * (3 - 2 * t)).toFloat()
        val canvas = A5PageRenderer.createScaledCanvas(bitmap)
        canvas.drawColor(PaperPalette.argbColor(palette.face, 255))
        if (eased <= 0f) return bitmap
        val alpha = (eased * 255).toInt()
        val rise = (1 - eased) * A5PageRenderer.mmToPt(4f)
        val centerX = A5PageRenderer.pageWidthPt / 2
        val available = A5PageRenderer.pageWidthPt - 2 * A5PageRenderer.marginPt
        // The name, shrunk to fit the text width down to 10 pt, then shortened with an ellipsis.
        val titlePaint = A5PageRenderer.createTextPaint(18f, true).apply { textAlign = Paint.Align.CENTER }
        val measured = titlePaint.measureText(config.name)
        if (measured > available) titlePaint.textSize = maxOf(10f, 18f * available / measured)
        val title = TextUtils.ellipsize(config.name, titlePaint, available, TextUtils.TruncateAt.END).toString()
        titlePaint.alpha = alpha
        val baseline = A5PageRenderer.pageHeightPt * 0.42f + rise
        canvas.drawText(title, centerX, baseline, titlePaint)
        // A 24 mm rule in the paper's ruling colour, 6 mm under the name.
        val rulePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = PaperPalette.argbColor(palette.line, alpha)
            strokeWidth = 0.6f
        }
        val ruleY = baseline + A5PageRenderer.mmToPt(6f)
        val half = A5PageRenderer.mmToPt(12f)
        canvas.drawLine(centerX - half, ruleY, centerX + half, ruleY, rulePaint)
        val locale = context.resources.configuration.locales.takeIf { !it.isEmpty }?.get(0) ?: Locale.getDefault()
        val yearPaint = A5PageRenderer.createTextPaint(10f, false).apply {
            textAlign = Paint.Align.CENTER
            color = Color.rgb(119, 119, 119)
            this.alpha = alpha
        }
        canvas.drawText(String.format(locale, "%d", config.cover.resolvedImprintYear), centerX,
            ruleY + A5PageRenderer.mmToPt(8f), yearPaint)
        return bitmap
    }

    override fun close() {
        page?.recycle()
        page = null
        drawnAt = Double.NaN
    }

    companion object {
        /** The part of the end phase over which the page appears: 2.2 of 3.2 seconds. */
        const val SETTLE_PROGRESS = 0.6875
    }
}
