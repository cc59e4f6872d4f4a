@file:Suppress("UNCHECKED_CAST")

package app.notebook.ui

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import notebook.PageCurlMesh

/**
 * Either the shadow paths of a page curl built from a [PageCurlMesh], or a keyframe
 * timeline over a list of [B4.a_2] segments, depending on the constructor used.
 */
class ShadowPathRenderer : q4.b_2 {
    /**
     * This holds the shade Path for the curl constructor and the segment list for the keyframe
     * one, and each user casts it to match.
     */
    private val points: Any
    /**
     * Curl: cast path. Keyframes: the current segment.
     */
    private var current: Any? = null
    private var previous: Any? = null
    /**
     * Curl: blur radius. Keyframes: the progress last passed to d(), starting at -1.
     */
    private var progress = 0f

    /** Builds the shade path (mapped through the curl matrices) and the offset cast path from the mesh faces. */
    constructor(renderer: PageCurlRenderer, rect: RectF, curl: Double, lift: Double) {
        val shadePath = Path()
        val castPath = Path()
        points = shadePath
        current = castPath
        val mesh = PageCurlMesh(rect.width(), rect.height(), curl, lift)
        previous = mesh
        val baseRadius = rect.width() * 0.003
        // Example: a width of 500 gives a base of 1.5, plus 1.2% of the mesh span.
        progress = (mesh.span * 0.012 + baseRadius).toFloat()
        val leftMatrix: Matrix = renderer.curlMatrix(true)
        val rightMatrix: Matrix = renderer.curlMatrix(false)
        // A width of 500 gives castOffset 10 and dy 2.2, so the cast path sits slightly lower.
        val castOffset = rect.width() * 0.02
        val dx = (-0.0 * castOffset).toFloat()
        val dy = (castOffset * 0.22).toFloat()
        for (face in mesh.faces) {
            for ((index, vertex) in face.withIndex()) {
                val point = mesh.vertices[vertex]
                val x = point.x
                val y = point.y.toFloat()
                val mapped = floatArrayOf(x.toFloat(), y)
                (if (x < 0.0) leftMatrix else rightMatrix).mapPoints(mapped)
                if (index == 0) {
                    shadePath.moveTo(mapped[0] + rect.left, mapped[1] + rect.top)
                    // The cast path uses unmapped mesh coordinates, moved only by dx and dy.
                    castPath.moveTo(x.toFloat() + rect.left + dx, y + rect.top + dy)
                } else {
                    shadePath.lineTo(mapped[0] + rect.left, mapped[1] + rect.top)
                    castPath.lineTo(x.toFloat() + rect.left + dx, y + rect.top + dy)
                }
            }
            // Each face becomes its own closed subpath.
            shadePath.close()
            castPath.close()
        }
    }

    constructor(points: List<B4.a_2>) {
        previous = null
        progress = -1f
        this.points = points
        current = segmentAt(0f)
    }

    /**
     * Paints the curl shadow. With [leftEar] the cast path is drawn outside [path] and a little
     * lighter; otherwise the shade path is drawn inside [path].
     */
    fun draw(canvas: Canvas, path: Path, leftEar: Boolean) {
        val mesh = previous as PageCurlMesh
        // A mesh with depth ≤ 0 draws nothing.
        if (mesh.depth <= 0.0) return
        val shade = (if (leftEar) current else points) as Path
        canvas.save()
        if (leftEar) canvas.clipOutPath(path) else canvas.clipPath(path)
        val factor = if (leftEar) 0.16 else 0.22
        // Example: depth 0.5 gives alpha 28 inside the path, or 20 with the 0.16 factor.
        val alpha = (mesh.depth * factor * 255).toInt()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.setColor(Color.argb(alpha, 0, 0, 0))
        val shadeRadius = if (leftEar) 1.2f else 1.0f
        val r = progress * shadeRadius
        if (canvas.isHardwareAccelerated) {
            // Draw the caster off to the right of the clip and let only its shadow fall back in place.
            val bounds = RectF()
            shade.computeBounds(bounds, true)
            // The caster is pushed at least 100 px past the clip's right edge, and the shadow's
            // -offset brings it back over the path.
            val offset = canvas.clipBounds.right - bounds.left + 100
            paint.setColor(0xff000000.toInt())
            paint.setShadowLayer(r, -offset, 0f, Color.argb(alpha, 0, 0, 0))
            canvas.translate(offset, 0f)
            canvas.drawPath(shade, paint)
        } else {
            paint.setMaskFilter(BlurMaskFilter(r, BlurMaskFilter.Blur.NORMAL))
            canvas.drawPath(shade, paint)
        }
        canvas.restore()
    }

    /** The segment covering [progress] (the last one once past its start). */
    fun segmentAt(progress: Float): B4.a_2 {
        val keyframes = points as List<B4.a_2>
        val last = keyframes[keyframes.size - 1]
        if (progress >= last.b()) return last
        var i = keyframes.size - 2
        // Scans from the second-last segment down to index 1 and skips the current one; index 0 is
        // the fallback.
        while (i >= 1) {
            val c = keyframes[i]
            if (current !== c && progress >= c.b() && progress < c.a()) return c
            i--
        }
        return keyframes[0]
    }

    override fun d(progress: Float): Boolean {
        // Returns true only when both the segment and the progress are unchanged since the last
        // call.
        if (previous === current && this.progress == progress) return true
        previous = current
        this.progress = progress
        return false
    }

    override fun e(): B4.a_2 = current as B4.a_2

    override fun h(progress: Float): Boolean {
        val current = current as B4.a_2
        // Inside the current segment the answer is !c(); outside it, the segment is replaced and
        // the method returns true.
        if (progress >= current.b() && progress < current.a()) return !current.c()
        this.current = segmentAt(progress)
        return true
    }

    override fun i(): Float {
        val keyframes = points as List<B4.a_2>
        return keyframes[keyframes.size - 1].a()
    }

    override fun isEmpty(): Boolean = false

    override fun j(): Float = (points as List<B4.a_2>)[0].b()
}
