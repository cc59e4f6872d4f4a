package videobook

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import app.notebook.ui.PageCurlRenderer
import app.notebook.ui.PaperPalette
import app.notebook.ui.PaperRenderer
import java.nio.FloatBuffer
import kotlin.math.PI
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * The turning sheet of a page turn, at [progress] 0 (flat on the right) to 1 (flat on the left),
 * for a sheet [width] x [height] units: the reader's GL mesh (PaperRenderer.buildMesh, hinged at
 * the spine, the outer part turning ahead so the sheet curls; [corner] tilts the curl) read back
 * for drawing on a Canvas. Seen from above without perspective, as PaperMeshView draws it: a vertex
 * at distance x (in sheet widths) from the spine and v down the page lies at (x * width, v * height)
 * from the spine's top.
 */
class SheetCurl(val width: Double, val height: Double, progress: Double, corner: Double) {
    /** Per vertex, row-major (row 0 is the bottom edge): x and lift z in sheet widths, u, v, bend. */
    val xs = DoubleArray(VERTICES)
    val zs = DoubleArray(VERTICES)
    val us = DoubleArray(VERTICES)
    val vs = DoubleArray(VERTICES)
    val bends = DoubleArray(VERTICES)

    /** The sheet's outline: bottom edge from the spine, outer edge, top edge back to the spine. */
    val edge: List<notebook.PaperPoint>

    init {
        val buffer = FloatBuffer.allocate(VERTICES * FLOATS)
        edge = PaperRenderer.buildMesh(buffer, width, height, progress, corner)
        for (k in 0 until VERTICES) {
            val o = k * FLOATS
            xs[k] = buffer.get(o).toDouble()
            // buildMesh stores -0.8 times the lift as the clip z.
            zs[k] = -buffer.get(o + 2) / 0.8
            us[k] = buffer.get(o + 3).toDouble()
            vs[k] = buffer.get(o + 4).toDouble()
            bends[k] = buffer.get(o + 5).toDouble()
        }
    }

    /** The highest lift of the outline, in sheet widths. */
    val maxLift: Double get() = edge.maxOfOrNull { it.z } ?: 0.0

    fun pointX(k: Int): Float = (xs[k] * width).toFloat()
    fun pointY(k: Int): Float = (vs[k] * height).toFloat()

    /**
     * Draws the sheet with the spine's top at the canvas origin, in sheet units. The front shows
     * [face] over the paper colour; the back shows [back] (see [backTexture]), read mirrored so it
     * lies the right way round once turned. Both darken by 0.12 sin²(bend) as they tilt;
     * [mediaMask] marks the front's photos, which catch a gloss while they bend; [binding] shades
     * the sheet where it touches the spine, as the GL shader does.
     */
    fun draw(canvas: Canvas, face: Bitmap, back: Bitmap, binding: Bitmap?, palette: PaperPalette, mediaMask: Bitmap?) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        // Front columns first, then the turned-over ones, which lie above them.
        for (pass in 0..1) {
            for (column in 0 until COLUMNS - 1) {
                val front = isFront(column)
                if (front != (pass == 0)) continue
                val strip = stripPath(column)
                val bend = columnBend(column)
                fill.shader = null
                fill.color = PaperPalette.argbColor(palette.face, 255)
                canvas.drawPath(strip, fill)
                if (front) {
                    drawTextured(canvas, column, face, paint, 255) { k -> floatArrayOf((us[k] * face.width).toFloat(), (vs[k] * face.height).toFloat()) }
                    if (mediaMask != null && !mediaMask.isRecycled) {
                        val gloss = (0.08 * sin(2 * bend).let { it * it } * 255).toInt()
                        if (gloss > 0) drawTextured(canvas, column, mediaMask, paint, gloss) { k -> floatArrayOf((us[k] * mediaMask.width).toFloat(), (vs[k] * mediaMask.height).toFloat()) }
                    }
                } else {
                    drawTextured(canvas, column, back, paint, 255) { k -> floatArrayOf(((1 - us[k]) * back.width).toFloat(), (vs[k] * back.height).toFloat()) }
                }
                val shade = (0.12 * sin(bend) * sin(bend) * 255).toInt()
                if (shade > 0) {
                    fill.color = Color.argb(shade, 0, 0, 0)
                    canvas.drawPath(strip, fill)
                }
                // Where the sheet still touches the spine (no lift, flat either way) the binding
                // strip shades it: 48 units across, 19 of them left of the spine.
                if (binding != null && !binding.isRecycled && touchesBinding(column)) {
                    val contact = columnContact(column)
                    if (contact > 0.01) {
                        drawTextured(canvas, column, binding, paint, (contact * 255).toInt()) { k ->
                            floatArrayOf(((xs[k] * width + 19) / 48 * binding.width).toFloat(), (vs[k] * binding.height).toFloat())
                        }
                    }
                }
            }
        }
    }

    /** The outline of the sheet as seen from above, in sheet units from the spine's top. */
    fun outline(): Path {
        val path = Path()
        edge.forEachIndexed { index, p ->
            val x = (p.x * width).toFloat()
            val y = (p.y * height).toFloat()
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return path
    }

    /**
     * The shadow the lifted sheet casts on the pages beneath, as PaperRenderer.buildShadow lays it
     * out for the GL view: the outline dropped to the table and pushed out from its centre by
     * 0.04 + 0.25 times its lift (in sheet widths), so higher parts cast a wider shadow.
     */
    fun castOutline(): Path {
        val path = Path()
        if (edge.isEmpty()) return path
        val cx = edge.sumOf { it.x } / edge.size
        val cy = edge.sumOf { it.y } / edge.size
        val aspect = if (height > 0) width / height else 1.0
        edge.forEachIndexed { index, p ->
            val dx = p.x - cx
            val dy = (p.y - cy) / aspect
            val length = hypot(dx, dy).takeIf { it > 1e-6 } ?: 1.0
            val spread = 0.04 + 0.25 * p.z
            val x = ((p.x + dx / length * spread) * width).toFloat()
            val y = ((p.y + dy / length * spread * aspect) * height).toFloat()
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return path
    }

    private fun index(row: Int, column: Int) = row * COLUMNS + column

    /** A column of cells faces the viewer when its projection keeps the mesh's winding (x grows with u). */
    private fun isFront(column: Int): Boolean {
        var sum = 0.0
        for (row in 0 until ROWS) sum += xs[index(row, column + 1)] - xs[index(row, column)]
        return sum >= 0
    }

    private fun columnBend(column: Int): Double {
        var sum = 0.0
        for (row in 0 until ROWS) sum += bends[index(row, column)] + bends[index(row, column + 1)]
        return sum / (2 * ROWS)
    }

    /** 1 where the column lies flat on the table, fading out within 6 units of lift or 0.55 rad of bend. */
    private fun columnContact(column: Int): Double {
        var lift = 0.0
        for (row in 0 until ROWS) lift = max(lift, max(zs[index(row, column)], zs[index(row, column + 1)]))
        val bend = columnBend(column)
        val flat = min(kotlin.math.abs(bend), kotlin.math.abs(PI - bend))
        return (1 - smoothstep(0.0, 6.0 / width, lift)) * (1 - smoothstep(0.0, 0.55, flat))
    }

    /** Whether the column reaches into the binding strip, 19 units left to 29 units right of the spine. */
    private fun touchesBinding(column: Int): Boolean {
        for (row in 0 until ROWS) {
            for (side in 0..1) {
                val x = xs[index(row, column + side)] * width
                if (x > -19 && x < 29) return true
            }
        }
        return false
    }

    private fun stripPath(column: Int): Path {
        val path = Path()
        for (row in 0 until ROWS) {
            val k = index(row, column)
            if (row == 0) path.moveTo(pointX(k), pointY(k)) else path.lineTo(pointX(k), pointY(k))
        }
        for (row in ROWS - 1 downTo 0) {
            val k = index(row, column + 1)
            path.lineTo(pointX(k), pointY(k))
        }
        path.close()
        return path
    }

    /** Maps [bitmap] onto one column of cells, two triangles per cell, at [alpha]. */
    private fun drawTextured(canvas: Canvas, column: Int, bitmap: Bitmap, paint: Paint, alpha: Int, tex: (Int) -> FloatArray) {
        if (bitmap.isRecycled) return
        val verts = FloatArray(ROWS * 4)
        val texs = FloatArray(ROWS * 4)
        for (row in 0 until ROWS) {
            for (side in 0..1) {
                val k = index(row, column + side)
                val o = (row * 2 + side) * 2
                verts[o] = pointX(k)
                verts[o + 1] = pointY(k)
                val t = tex(k)
                texs[o] = t[0]
                texs[o + 1] = t[1]
            }
        }
        val indices = ShortArray((ROWS - 1) * 6)
        for (row in 0 until ROWS - 1) {
            val a = (row * 2).toShort()
            val b = (row * 2 + 1).toShort()
            val c = (row * 2 + 2).toShort()
            val d = (row * 2 + 3).toShort()
            val o = row * 6
            indices[o] = a; indices[o + 1] = b; indices[o + 2] = c
            indices[o + 3] = b; indices[o + 4] = d; indices[o + 5] = c
        }
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.alpha = alpha.coerceIn(0, 255)
        canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.size, verts, 0, texs, 0, null, 0, indices, 0, indices.size, paint)
        paint.shader = null
        paint.alpha = 255
    }

    companion object {
        /** PaperRenderer.buildMesh's grid: 43 rows of 61 vertices, 9 floats each. */
        const val COLUMNS = 61
        const val ROWS = 43
        const val FLOATS = 9
        const val VERTICES = COLUMNS * ROWS

        /**
         * The back of a sheet as [draw] reads it: [paper] on the paper colour, with the page's own
         * print [ink] showing through mirrored at alpha 31 (about 12%, the GL shader's ink shade).
         * An [ink] of 1 x 1 or less (a placeholder) adds nothing.
         */
        fun backTexture(paper: Bitmap, ink: Bitmap?, palette: PaperPalette): Bitmap {
            val texture = Bitmap.createBitmap(max(1, paper.width), max(1, paper.height), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(texture)
            canvas.drawColor(PaperPalette.argbColor(palette.face, 255))
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            val area = RectF(0f, 0f, texture.width.toFloat(), texture.height.toFloat())
            if (!paper.isRecycled) canvas.drawBitmap(paper, null, area, paint)
            if (ink != null && !ink.isRecycled && ink.width > 1 && ink.height > 1) {
                paint.alpha = 31
                canvas.save()
                canvas.scale(-1f, 1f, area.centerX(), area.centerY())
                canvas.drawBitmap(ink, null, area, paint)
                canvas.restore()
            }
            return texture
        }

        fun smoothstep(edge0: Double, edge1: Double, x: Double): Double {
            val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0.0, 1.0)
            return t * t * (3 - 2 * t)
        }
    }
}

/**
 * The shadows of a page turn in the video (the raster counterpart of the GL view's shadow fan):
 * the sheet of [bounds] (the right page, mapped by [spread]'s turn matrix as the curled sheet is)
 * at turn [curl], tilted by [lift]. Dark in proportion to the sheet's highest lift (0.28 at a lift
 * of a quarter width or more) and blurred by 3% of the sheet width.
 */
internal class TurnShadow(spread: PageCurlRenderer, private val bounds: RectF, curl: Double, lift: Double) {
    private val sheet = SheetCurl(bounds.width().toDouble(), bounds.height().toDouble(), curl, lift)
    private val cast: Path = sheet.castOutline().also { path ->
        val matrix = Matrix(spread.getBaseMatrix())
        matrix.postTranslate(bounds.left, bounds.top)
        path.transform(matrix)
    }
    private val alpha = (0.28 * (sheet.maxLift * 4).coerceIn(0.0, 1.0) * 255).toInt()

    /**
     * Paints the cast shadow inside [area] (the pages beneath the sheet), or with [outside] only
     * beyond it (where the lifted sheet reaches past the book), a little fainter there.
     */
    fun draw(canvas: Canvas, area: Path, outside: Boolean) {
        if (alpha <= 0) return
        canvas.save()
        if (outside) canvas.clipOutPath(area) else canvas.clipPath(area)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.argb(if (outside) alpha * 3 / 4 else alpha, 0, 0, 0)
        val radius = bounds.width() * 0.03f
        if (radius > 0f) paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        canvas.drawPath(cast, paint)
        canvas.restore()
    }
}
