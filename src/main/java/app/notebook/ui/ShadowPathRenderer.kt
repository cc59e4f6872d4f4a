@file:Suppress("UNCHECKED_CAST")

package app.notebook.ui

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.airbnb.lottie.value.Keyframe
import notebook.PageCurlMesh

/**
 * Either the shadow paths of a page curl built from a [PageCurlMesh], or a keyframe
 * timeline over a list of [Keyframe<*>] segments, depending on the constructor used.
 */
internal class ShadowPathRenderer {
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
        val mesh = PageCurlMesh(rect.width().toDouble(), rect.height().toDouble(), curl, lift)
        previous = mesh
        val baseRadius = rect.width() * 0.003
        // Example: a width of 500 gives a base of 1.5, plus 1.2% of the mesh span.
        progress = (mesh.maxCurl * 0.012 + baseRadius).toFloat()
        val leftMatrix: Matrix = renderer.getFlipMatrix(true)
        val rightMatrix: Matrix = renderer.getFlipMatrix(false)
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

    constructor(points: List<Keyframe<*>>) {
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
        if (mesh.curlShade <= 0.0) return
        val shade = (if (leftEar) current else points) as Path
        canvas.save()
        if (leftEar) canvas.clipOutPath(path) else canvas.clipPath(path)
        val factor = if (leftEar) 0.16 else 0.22
        // Example: depth 0.5 gives alpha 28 inside the path, or 20 with the 0.16 factor.
        val alpha = (mesh.curlShade * factor * 255).toInt()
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
    fun segmentAt(progress: Float): Keyframe<*> {
        val keyframes = points as List<Keyframe<*>>
        val last = keyframes[keyframes.size - 1]
        if (progress >= last.startProgress) return last
        var i = keyframes.size - 2
        // Scans from the second-last segment down to index 1 and skips the current one; index 0 is
        // the fallback.
        while (i >= 1) {
            val c = keyframes[i]
            if (current !== c && progress >= c.startProgress && progress < c.endProgress) return c
            i--
        }
        return keyframes[0]
    }

    fun d(progress: Float): Boolean {
        // Returns true only when both the segment and the progress are unchanged since the last
        // call.
        if (previous === current && this.progress == progress) return true
        previous = current
        this.progress = progress
        return false
    }

    fun e(): Keyframe<*> = current as Keyframe<*>

    fun h(progress: Float): Boolean {
        val current = current as Keyframe<*>
        // Inside the current segment the answer is !c(); outside it, the segment is replaced and
        // the method returns true.
        if (progress >= current.startProgress && progress < current.endProgress) return !current.isStatic
        this.current = segmentAt(progress)
        return true
    }

    fun i(): Float {
        val keyframes = points as List<Keyframe<*>>
        return keyframes[keyframes.size - 1].endProgress
    }

    fun isEmpty(): Boolean = false

    fun j(): Float = (points as List<Keyframe<*>>)[0].startProgress
}
