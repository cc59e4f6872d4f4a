/*
 * Draws an open notebook spread over a sheet rectangle: an optional shadow, a stack of curled page
 * edges under each page, the two rounded page faces mirrored about the sheet's left edge, then a
 * binding strip at the spine. drawPage does the drawing; renderToBitmap draws it at the given
 * scale into a bitmap covering the left half, and the short aliases below expose these under a
 * frame renderer's names. Corner radii come from getCurlFactors and the edge spread from
 * curlParams of the width. render hands the turning sheet to a renderer created on first use,
 * which close releases.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import spread.CurlParams
import spread.PageSpreadSurface as EditTextEffectHelper

/**
 * bounds is the right page's rectangle; the left page is drawn by mirroring about bounds.left.
 * scale only sets the resolution in renderToBitmap, contentBitmap is drawn by drawShadow, and
 * effectHelper is not kept.
 */
internal class PageCurlRenderer(
    private var bounds: RectF,
    private val palette: PaperPalette,
    private val scale: Float,
    private var contentBitmap: Bitmap?,
    effectHelper: EditTextEffectHelper
) {
    /**
     * A renderer used only for the notebook video's turning sheet ([render]); its spread
     * geometry is empty.
     */
    constructor() : this(RectF(), PaperPalette.NATURAL, 1f, null, EditTextEffectHelper(0, 0.0))

    /**
     * Created on the first render call and kept for later frames until close.
     */
    private var sheetRenderer: videobook.CurlSheetRenderer? = null
    /**
     * Shared by the face pass and drawShadow; the overlay step resets its alpha to 255 so later
     * draws are opaque.
     */
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Layers go shadow, edge stack, faces, binding, each covering the ones before. face fills the
     * right page and backFace the mirrored left; a null face leaves the plain palette face colour.
     */
    fun drawPage(
        canvas: Canvas,
        face: Bitmap,
        backFace: Bitmap?,
        overlay: Bitmap?,
        binding: Bitmap,
        withBlur: Boolean,
        withShadow: Boolean
    ) {
        if (withShadow) drawShadow(canvas, withBlur)
        val width = bounds.width()
        val height = bounds.height()
        // First pass: the edge block beneath each page, drawn for the left page through a
        // horizontal flip at bounds.left.
        for (mirrored in listOf(false, true))
        {
            val pageWidth = bounds.width()
            val pageHeight = bounds.height()
            val widthValue = pageWidth.toDouble()
            // Its radius sets how far the edges fan out and how dark their lines are.
            val params = EditTextEffectHelper.curlParams(widthValue)
            val gradientOvershoot = 0.12689655f * pageWidth * 0.7f * 0.34f
            // The same radii round the face clips and buildCurlPath, so the edge block lines up
            // with the faces.
            val radiusX = getCurlFactors().first.toFloat()
            val radiusY = getCurlFactors().second.toFloat()
            val arcX = pageWidth - radiusX
            // Runs from the top start of the upper corner arc, round both outer corners in 24
            // steps of PI/48 (a quarter turn each), to the bottom left; the path closes back to
            // the origin.
            val outline = arrayListOf(PointF(arcX, 0f))
            for (k in 1 until 25)
            {
                val angle = (-PI / 2) + k * PI / 48
                outline.add(PointF(arcX + radiusX * cos(angle).toFloat(), radiusY + radiusY * sin(angle).toFloat()))
            }
            val arcY = pageHeight - radiusY
            outline.add(PointF(pageWidth, arcY))
            for (k in 1 until 25)
            {
                val angle = k * PI / 48
                outline.add(PointF(arcX + radiusX * cos(angle).toFloat(), arcY + radiusY * sin(angle).toFloat()))
            }
            outline.add(PointF(0f, pageHeight))
            val curl = params.radius
            // Downward shear for warpPoint: a radius of 0.34 gives 0.018, and it grows linearly
            // with the radius.
            val skew = (0.018 * curl / 0.34).toFloat()
            canvas.save()
            canvas.translate(bounds.left, bounds.top)
            canvas.scale(if (mirrored) -1f else 1f, 1f)
            val path = Path()
            path.moveTo(0f, 0f)
            // With amount 1 this is the outermost edge. For width 100, height 100 and radius 10,
            // the point (100, 50) moves to x 110 and down by skew * 0.5.
            val start = warpPoint(params, pageWidth, skew, pageHeight, outline[0], 1f)
            path.lineTo(start.x, start.y)
            for (point in outline)
            {
                val warped = warpPoint(params, pageWidth, skew, pageHeight, point, 1f)
                path.lineTo(warped.x, warped.y)
            }
            path.close()
            // A faint outline at alpha 9, then a solid fill in the first edge colour under the
            // gradient.
            with(strokePaint)
            {
                style = Paint.Style.STROKE
                strokeWidth = 0.8f
                color = Color.argb(9, 0, 0, 0)
            }
            canvas.drawPath(path, strokePaint)
            strokePaint.style = Paint.Style.FILL
            strokePaint.color = PaperPalette.argbColor(palette.edge[0].toInt(), 255)
            canvas.drawPath(path, strokePaint)
            // Keeps the gradient and edge lines inside the block.
            canvas.clipPath(path)
            val gradientStart = (widthValue * 1.0).toFloat()
            val gradientEnd = pageWidth + gradientOvershoot
            // The gradient starts where the page ends and runs past it by the overshoot;
            // LinearGradient needs as many colours as stops, so palette.edge must have four
            // entries.
            strokePaint.shader = LinearGradient(gradientStart, 0f, gradientEnd, 0f, palette.edge.map { color -> PaperPalette.argbColor(color.toInt(), 255) }.toIntArray(), floatArrayOf(0f, 0.18f, 0.78f, 1f), Shader.TileMode.CLAMP)
            canvas.drawPath(path, strokePaint)
            strokePaint.shader = null
            strokePaint.style = Paint.Style.STROKE
            strokePaint.strokeWidth = 0.35f
            // Five buckets indexed 0 to 4 by how steep each segment is against the shear.
            val bands = Array(5) { Path() }
            // Six inner outlines at fractions 1/7 to 6/7 of the full warp draw the edges of the
            // stacked sheets.
            for (step in 1 until 7)
            {
                for (index in 1 until outline.size)
                {
                    val from = outline[index - 1]
                    val to = outline[index]
                    val length = hypot((to.x - from.x).toDouble(), (to.y - from.y).toDouble()).toFloat()
                    // Segments are grouped by slope against the curl direction
                    val band = bands[(min(1.0, abs((to.y - from.y) * curl - (to.x - from.x) * skew) / (length * curl)) * 4).roundToInt()]
                    // fraction scales the warp, so inner lines sit between the page edge and the
                    // outer edge.
                    val fraction = step / 7f
                    val warpedFrom = warpPoint(params, pageWidth, skew, pageHeight, from, fraction)
                    val warpedTo = warpPoint(params, pageWidth, skew, pageHeight, to, fraction)
                    band.moveTo(warpedFrom.x, warpedFrom.y)
                    band.lineTo(warpedTo.x, warpedTo.y)
                }
            }
            // Bucket 0 is never stroked; buckets 1 to 4 darken in turn. With a radius of 3 or more
            // the alphas are 14, 28, 42 and 56.
            for (step in 1 until 5)
            {
                val alpha = (min(1.0, curl / 3) * 56.1 * step / 4).roundToInt()
                strokePaint.color = PaperPalette.argbColor(palette.line, alpha)
                canvas.drawPath(bands[step], strokePaint)
            }
            canvas.restore()
        }
        val radiusX = getCurlFactors().first.toFloat()
        val radiusY = getCurlFactors().second.toFloat()
        // Second pass: each face is clipped to a rectangle rounded only on its outer corners
        // (radii pairs run top-left, top-right, bottom-right, bottom-left).
        for (mirrored in listOf(false, true))
        {
            val paint = bitmapPaint
            canvas.save()
            canvas.translate(bounds.left, bounds.top)
            canvas.concat(getFlipMatrix(mirrored))
            // The left page spans -width..0 in the translated space rather than through a canvas
            // flip, so its bitmap is drawn unmirrored.
            val pageRect = RectF(if (mirrored) -width else 0f, 0f, if (mirrored) 0f else width, height)
            val radii = if (mirrored) floatArrayOf(radiusX, radiusY, 0f, 0f, 0f, 0f, radiusX, radiusY) else floatArrayOf(0f, 0f, radiusX, radiusY, radiusX, radiusY, 0f, 0f)
            val path = Path()
            path.addRoundRect(pageRect, radii, Path.Direction.CW)
            canvas.clipPath(path)
            paint.color = PaperPalette.argbColor(palette.face, 255)
            paint.alpha = 255
            canvas.drawRect(pageRect, paint)
            (if (mirrored) backFace else face)?.let { canvas.drawBitmap(it, null, pageRect, paint) }
            // Only the left page gets the overlay, at alpha 31; scale(-1, 1) maps 0..width onto
            // that page and mirrors the image.
            if (mirrored && overlay != null)
            {
                canvas.scale(-1f, 1f)
                paint.alpha = 31
                canvas.drawBitmap(overlay, null, RectF(0f, 0f, width, height), paint)
                paint.alpha = 255
            }
            canvas.restore()
        }
        // A fixed strip from 19 units left to 29 right of the spine, full sheet height.
        canvas.drawBitmap(binding, null, RectF(bounds.left - 19, bounds.top, bounds.left + 29, bounds.bottom), bitmapPaint)
    }
    /**
     * Draws the blurred outline first when asked, then stretches contentBitmap from the left
     * half's left edge to the page bounds' right and bottom.
     */
    fun drawShadow(canvas: Canvas, withBlur: Boolean)
    {
        val target = RectF(getLeftHalfRect().left, getPageBounds().top, getPageBounds().right, getPageBounds().bottom)
        if (withBlur) BlurShadowRenderer(getPageBounds().width(), 0.0, false, 14).draw(canvas, PaperRenderer.buildPaperOutlineDefault(getPageBounds(), getLeftHalfRect().width(), 0.0, 12))
        contentBitmap?.let { canvas.drawBitmap(it, null, target, bitmapPaint) }
    }
    /** The sheet rectangle the flip and curl matrices are relative to. */
    val sheetRect: RectF get() = bounds

    /**
     * Shifted left by its own width, so its right edge is bounds.left, the spine.
     */
    fun getLeftHalfRect(): RectF = RectF(getPageBounds()).apply { offset(-width(), 0f) }
    /**
     * The same two rounded face rectangles, put through the flip matrix and into sheet
     * coordinates, joined into one path.
     */
    fun buildCurlPath(): Path
    {
        val path = Path()
        val width = bounds.width()
        val height = bounds.height()
        val radiusX = getCurlFactors().first.toFloat()
        val radiusY = getCurlFactors().second.toFloat()
        for (mirrored in listOf(false, true))
        {
            val radii = if (mirrored) floatArrayOf(radiusX, radiusY, 0f, 0f, 0f, 0f, radiusX, radiusY) else floatArrayOf(0f, 0f, radiusX, radiusY, radiusX, radiusY, 0f, 0f)
            val half = Path()
            half.addRoundRect(RectF(if (mirrored) -width else 0f, 0f, if (mirrored) 0f else width, height), radii, Path.Direction.CW)
            val matrix = getFlipMatrix(mirrored)
            matrix.postTranslate(bounds.left, bounds.top)
            half.transform(matrix)
            path.addPath(half)
        }
        return path
    }
    /**
     * The first value is used as the horizontal corner radius, the second as the vertical one.
     */
    fun getCurlFactors(): Pair<Number, Number> = app.util6.MiscUtils.calculateMetrics(bounds.width().toDouble(), bounds.height().toDouble())
    /**
     * Grows beyond bounds by margins that scale with max(1, width / 360). For width 360, height
     * 500 at the origin: top -11, right about 374 (it depends on height), bottom about 512.6.
     */
    fun getPageBounds(): RectF
    {
        val depth = bounds.width() * 18.4f / 145 * 0.7f
        val top = bounds.top - max(1.0, bounds.width() / 360.0).toFloat() * 11
        val widthValue = bounds.width().toDouble()
        val extent = 0.1268965517241379 * widthValue * 0.7 * 0.018 + bounds.height()
        val right = bounds.left + ((max(1.0, widthValue / 360.0) * 23 + extent) / 1.4).toFloat()
        val bottom = depth * 0.018f + bounds.bottom
        return RectF(bounds.left, top, right, max(1.0, bounds.width() / 360.0).toFloat() * 12 + bottom)
    }
    /**
     * Renders the spread with paper on both faces and blur and shadow on, sized to the left half.
     */
    fun renderToBitmap(paper: Bitmap, overlay: Bitmap?, binding: Bitmap): Bitmap
    {
        val area = getLeftHalfRect()
        // Size is the left half times scale, rounded up; e.g. 100.2 wide at scale 2 gives 201 px.
        // An empty sheet gives zero, which Bitmap.createBitmap rejects.
        val result = Bitmap.createBitmap(Math.ceil((area.width() * scale).toDouble()).toFloat().toInt(), Math.ceil((area.height() * scale).toDouble()).toFloat().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Scales by the rounded size rather than by scale, so the left half fills the bitmap
        // exactly.
        canvas.scale((result.width.toFloat() / area.width()), result.height / area.height())
        canvas.translate(-area.left, -area.top)
        drawPage(canvas, paper, paper, overlay, binding, true, true)
        return result
    }
    fun getBaseMatrix(): Matrix = Matrix().apply { val pageWidth = bounds.width(); setValues(floatArrayOf(1f, 0f, 0f, (-0.0 / pageWidth).toFloat(), 1f, 0f, 0f, 0f, 1f)) }
    /**
     * Values are row-major; index 3 is the y-by-x shear, sign-flipped for the left page. As
     * computed it is zero for any non-zero width, leaving the identity.
     */
    fun getFlipMatrix(mirrored: Boolean): Matrix = Matrix().apply { val pageWidth = bounds.width(); setValues(floatArrayOf(1f, 0f, 0f, ((if (mirrored) 1 else -1) * 0.0 / pageWidth).toFloat(), 1f, 0f, 0f, 0f, 1f)) }
    // The names the notebook video's frame renderer (TimelineFrameRenderer) draws a spread by.

    /** The right cover, which reaches past the sheet. */
    fun pageRect(): RectF = getPageBounds()

    /** The left half of the open book. */
    fun bookRect(): RectF = getLeftHalfRect()

    /** The shadow under the open book and the inside of the cover. */
    fun drawBackground(canvas: Canvas, withBlur: Boolean) = drawShadow(canvas, withBlur)

    fun drawPages(canvas: Canvas, face: Bitmap, backFace: Bitmap?, overlay: Bitmap?, binding: Bitmap, withBlur: Boolean, withShadow: Boolean) =
        drawPage(canvas, face, backFace, overlay, binding, withBlur, withShadow)

    /** The outline of both pages, where a turning sheet's shadow falls. */
    fun shadowArea(): Path = buildCurlPath()

    /** The transform of the turning sheet, relative to the sheet's top left corner. */
    fun turnMatrix(): Matrix = getBaseMatrix()

    /**
     * Same output as renderToBitmap, under the frame renderer's name.
     */
    fun renderBackSpread(paper: Bitmap, overlay: Bitmap?, binding: Bitmap): Bitmap = renderToBitmap(paper, overlay, binding)

    /**
     * The turning sheet at [curl], as a bitmap spanning -width..width and -0.18..1.18 heights
     * around the sheet (see videobook.CurlSheetRenderer); the caller recycles it.
     */
    fun render(width: Double, height: Double, scale: Double, curl: Double, face: Bitmap, paper: Bitmap, ink: Bitmap,
               binding: Bitmap, palette: PaperPalette, mediaMask: Bitmap?): Bitmap =
        (sheetRenderer ?: videobook.CurlSheetRenderer().also { sheetRenderer = it })
            .render(width, height, scale, curl, face, paper, ink, binding, palette, mediaMask)

    /** Frees what [render] keeps between frames. */
    fun close() {
        // Nulled after closing so the next render builds a fresh renderer.
        sheetRenderer?.close()
        sheetRenderer = null
    }

    companion object
    {
        // Stretches x by 1 + radius / width * amount and pushes y down by skew * amount scaled by
        // both relative coordinates, so the top left stays fixed and the bottom right moves most.
        fun warpPoint(params: CurlParams, width: Float, skew: Float, height: Float, point: PointF, amount: Float): PointF = PointF(((params.radius / width * amount + 1.0) * point.x).toFloat(), point.y + skew * amount * point.y / height * point.x / width)
    }
}
