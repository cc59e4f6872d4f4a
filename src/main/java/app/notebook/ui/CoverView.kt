/*
 * Draws a static notebook preview: a lined page tilted 10 degrees behind a cover tilted -8
 * degrees, which carries a tinted ginkgo image and a desaturated coin image. The constructor
 * builds the bitmaps, geometry and filters once, in a design space 238 units wide. onDraw scales
 * that space to the view width and reuses one Paint, resetting its shadow, filter and alpha after
 * each use.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.view.View
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import dev.obtafen.ui.CoverRenderer
import java.util.Calendar
import java.util.GregorianCalendar

class CoverView(
    activity: NotebookActivity,
    renderer: CoverRenderer,
) : View(activity) {
    private val flatCase: Bitmap
    private val ginkgoBitmap: Bitmap
    private val coinsBitmap: Bitmap
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val pageBounds: RectF
    /**
     * Half a unit inside pageBounds, so the 1-unit outline stroked on it stays within the page
     * edge.
     */
    private val pageInset: RectF
    private val pageHeight = 232.86719f
    private val coverBounds: RectF
    private val ginkgoBounds: RectF
    private val coinsBounds: RectF
    private val tabPath: Path
    private val tintFilter: PorterDuffColorFilter
    private val desaturateFilter: ColorMatrixColorFilter

    init {
        val catalog = renderer.catalog
        flatCase = catalog.loadBitmap("flat-cases/white.webp")
        ginkgoBitmap = renderer.getPartBitmap(GregorianCalendar().get(
            Calendar.YEAR), "ginkgo")
        coinsBitmap = catalog.loadBitmap("coins/rings.webp")
        val matrix = ColorMatrix(floatArrayOf(
            0.83004f, 0.21532f, 0.05292f, 0f, 0f,
            0.09772f, 0.91208f, 0.04704f, 0f, 0f,
            0.07616f, 0.14952f, 0.75668f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f))
        matrix.postConcat(ColorMatrix().apply { setSaturation(0.66f) })
        pageBounds = RectF(0f, 0f, 132f, 179f)
        pageInset = RectF(0.5f, 0.5f, 131.5f, 178.5f)
        // An 18-by-29 tab hanging from the page's top edge, with a notch rising to y 23 at its
        // middle.
        tabPath = Path().apply {
            moveTo(97f, 0f)
            lineTo(115f, 0f)
            lineTo(115f, 29f)
            lineTo(106f, 23f)
            lineTo(97f, 29f)
            close()
        }
        coverBounds = RectF(0f, 0f, 164f, 232.86719f)
        // The height keeps the bitmap's aspect ratio at a width of 38.54: a 200×100 bitmap gives
        // 19.27.
        ginkgoBounds = RectF(66.092f, 66.60002f, 104.632f,
            66.60002f + 38.54f * ginkgoBitmap.height / ginkgoBitmap.width)
        coinsBounds = RectF(123.98399f, 100.83149f, 143.5f,
            100.83149f + 19.516f * coinsBitmap.height / coinsBitmap.width)
        // SRC_IN replaces every color with this one while keeping the bitmap's alpha.
        tintFilter = PorterDuffColorFilter(Color.rgb(126, 117, 96), PorterDuff.Mode.SRC_IN)
        desaturateFilter = ColorMatrixColorFilter(matrix)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        // The shadows in onDraw use setShadowLayer on rects and bitmaps, which hardware
        // acceleration draws only on newer API levels; a software layer draws them everywhere.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val previewInset = 24f * resources.displayMetrics.density
        // Fits the 238-unit design width between the insets: at width 1080 and density 3, the
        // inset is 72 px and the scale is 936 / 238, about 3.93.
        val scale = (width - previewInset * 2f) / 238f
        canvas.save()
        canvas.translate(previewInset, previewInset)
        canvas.scale(scale, scale)
        canvas.save()
        canvas.translate(100f, 53f)
        // The pivot (66, 89.5) is the page's centre in its own coordinates.
        canvas.rotate(10f, 66f, 89.5f)
        with(canvas) {
            paint.color = Color.rgb(253, 251, 245)
            paint.setShadowLayer(11f, 2f, 15f, Color.argb(12, 62, 55, 39))
            // Drawn twice, once with a wide faint shadow and once with a tight one, so both
            // shadows stack under the page.
            drawRoundRect(pageBounds, 4f, 4f, paint)
            paint.setShadowLayer(3f, 1f, 4f, Color.argb(10, 62, 55, 39))
            drawRoundRect(pageBounds, 4f, 4f, paint)
            paint.clearShadowLayer()
            paint.color = Color.rgb(233, 229, 219)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
            drawRoundRect(pageInset, 4f, 4f, paint)
            paint.style = Paint.Style.FILL
            paint.color = Color.rgb(185, 187, 166)
            drawPath(tabPath, paint)
            paint.color = Color.rgb(231, 225, 213)
        }
        // Five rules 14 units apart, in the color set just above; the last one is shorter.
        for (index in 0..4) {
            canvas.drawRect(19f, index * 14 + 60f, 19f + if (index == 4) 59.22f else 94f,
                index * 14 + 61f, this.paint)
        }
        canvas.restore()
        canvas.save()
        canvas.translate(17f, 5f)
        canvas.rotate(-8f, 82f, pageHeight / 2f)
        paint.color = -1
        paint.setShadowLayer(10f, 0f, 9f, Color.argb(18, 41, 37, 27))
        canvas.drawBitmap(flatCase, null, coverBounds, paint)
        paint.setShadowLayer(1f, 0f, 1f, Color.argb(20, 41, 37, 27))
        canvas.drawBitmap(flatCase, null, coverBounds, paint)
        paint.clearShadowLayer()
        paint.colorFilter = tintFilter
        paint.alpha = 166
        canvas.drawBitmap(ginkgoBitmap, null, ginkgoBounds, paint)
        paint.alpha = 255
        paint.colorFilter = desaturateFilter
        canvas.drawBitmap(coinsBitmap, null, coinsBounds, paint)
        // Cleared so the page drawing at the start of the next onDraw is not filtered.
        paint.colorFilter = null
        canvas.restore()
        canvas.restore()
    }
}
