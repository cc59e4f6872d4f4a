/*
 * A full-window view that plays the move-and-flip between a page view and a target rectangle.
 * Setting progress (0 to 1) repositions, scales, clips and fades the page and chrome views through
 * applyProgress, then invalidates so onDraw paints a blurred shadow, a thick page edge, the
 * perspective-projected front or back face, and a clasp bitmap that rotates away. animateTo drives
 * progress with a ValueAnimator. onSizeChanged must run before drawing, since it clears the shadow
 * cache and computes the cameraDistance that both projection and shadow use.
 */
package app.notebook.ui

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.provider.Settings
import android.view.View
import android.view.animation.LinearInterpolator
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import easing.FlipEasing
import geometry.RectMath
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class AnimationTarget(
    context: NotebookActivity,
    private val page: View,
    private val chrome: List<View>,
    private val fromRect: RectF,
    private val toRect: RectF,
    front: Bitmap,
    private val clasp: Bitmap,
    private val back: Bitmap,
    private val foldRatio: Float,
    private val reversed: Boolean,
    private val animateFade: Boolean,
    private val overlay: Bitmap?,
) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * Cuts a fixed-fraction strip off the left of the front bitmap and keeps a fixed fraction of
     * its height; clipRect applies the same fractions to the clasp, so both images show matching
     * regions.
     */
    private val frontPage: Bitmap = run {
        val crop = (front.width * 0.05714285714285714).toInt()
        val cal = (front.height * 132 / 142f).toInt()
        Bitmap.createBitmap(front, crop, 0, front.width - crop, cal)
    }
    private val clipRect = Rect(
        (clasp.width * 0.05714285714285714).toInt(),
        0,
        clasp.width,
        (clasp.height * 132 / 142f).toInt(),
    )

    // clipRect expressed as fractions of the clasp bitmap
    private val contentInset = RectMath.normalize(clipRect, clasp.width, clasp.height)
    private val overlayRect = RectF()

    /**
     * Provisional value only; onSizeChanged resets it and may enlarge it so the projected page
     * fits the view.
     */
    private var cameraDistance = resources.displayMetrics.density * 1600f

    /**
     * Samples the cropped front at its horizontal centre, 8% down; onDraw derives the page-edge
     * gradient colours from this pixel.
     */
    private val edgeColor = frontPage.getPixel(frontPage.width / 2, (frontPage.height * 0.08f).toInt())

    private var cachedBitmap: Bitmap? = null
    private var animator: ValueAnimator? = null
    var progressChanged: ((Double) -> Unit)? = null
    private var flagUnused = false

    /**
     * Every assignment, including each animator frame, updates the view transforms before the
     * listener runs, so the listener sees the views already moved.
     */
    var progress: Double = 0.0
        set(value) {
            field = value
            applyProgress(value)
            progressChanged?.invoke(value)
        }

    init {
        // A clickable view consumes touches, so input does not reach views underneath while the
        // overlay is shown.
        isClickable = true
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }

    /**
     * Duration scales with the distance left: 0.25 to 1.0 takes 0.75 × 1000 = 750 ms, while 0.5 to
     * 0 takes 0.5 × 800 = 400 ms. A system animator scale of 0, or a zero duration, jumps straight
     * to the target and completes at once.
     */
    fun animateTo(target: Double, completion: () -> Unit) {
        animator?.cancel()
        val speed = if (target == 1.0) 1000.0 else 800.0
        val duration = (abs(target - progress) * speed).toLong()
        val scale = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
        if (scale == 0f || duration == 0L) {
            progress = target
            if (target == 1.0) resetViews()
            completion()
            return
        }
        val anim = ValueAnimator.ofFloat(progress.toFloat(), target.toFloat()).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener { progress = (it.animatedValue as Float).toDouble() }
            addListener(AnimationEndCallback(target, this@AnimationTarget, completion))
        }
        anim.start()
        animator = anim
    }

    /**
     * Returns the page and chrome views to their untransformed, unclipped, opaque state.
     */
    fun resetViews() {
        (page as? PageFlipView)?.apply {
            showsCoverShadow = true
            restoreLayerType()
        }
        page.scaleX = 1f
        page.scaleY = 1f
        page.translationX = 0f
        page.translationY = 0f
        page.clipBounds = null
        page.alpha = 1f
        chrome.forEach { it.alpha = 1f }
    }

    /**
     * Blends each edge linearly from fromRect to toRect using the move phase, so a phase of 0
     * gives fromRect and 1 gives toRect.
     */
    private fun interpolateRect(t: Double): RectF {
        val blend = FlipEasing.phases(t).move.toFloat()
        return RectF(
            (toRect.left - fromRect.left) * blend + fromRect.left,
            (toRect.top - fromRect.top) * blend + fromRect.top,
            (toRect.right - fromRect.right) * blend + fromRect.right,
            (toRect.bottom - fromRect.bottom) * blend + fromRect.bottom,
        )
    }

    private fun applyProgress(t: Double) {
        (page as? PageFlipView)?.apply { showsCoverShadow = t >= 1.0 }
        val rect = interpolateRect(t)
        val flip = FlipEasing.phases(t)
        // The pivot is toRect's top-left in page-local coordinates, so scaling keeps that corner
        // fixed and the translation alone moves it. For example, a 100-wide fromRect against a
        // 400-wide toRect starts at scaleX 0.25.
        page.pivotX = toRect.left - page.left
        page.pivotY = toRect.top - page.top
        page.scaleX = rect.width() / toRect.width()
        page.scaleY = rect.height() / toRect.height()
        page.translationX = rect.left - toRect.left
        page.translationY = rect.top - toRect.top
        // Hides the part of the page left of toRect's edge, pulled back by 0.75 dp once the flip
        // passes halfway. It is clamped to 0, and nothing is clipped at t ≥ 1.
        var clipLeft = if (t >= 1.0) 0 else (toRect.left - page.left - if (flip.flip > 0.5) resources.displayMetrics.density * 0.75f else 0f).toInt()
        if (clipLeft < 0) clipLeft = 0
        page.clipBounds = Rect(clipLeft, 0, page.width, page.height)
        page.alpha = if (fromRect == toRect) 1f else FlipEasing.fadeIn(t / 0.25).toFloat()
        chrome.forEach { view ->
            view.alpha = when {
                !animateFade && fromRect != toRect -> {
                    // Smoothstep over t from 0.65 to 1; at t = 0.825, s = 0.5 and alpha = (3 − 1)
                    // × 0.25 = 0.5.
                    val s = ((t - 0.65) / 0.35).coerceIn(0.0, 1.0)
                    ((3 - 2 * s) * (s * s)).toFloat()
                }
                else -> 1f
            }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val t = progress
        val fl = FlipEasing.phases(t)
        val rect = interpolateRect(progress)
        val p = paint
        val pageWidth = rect.width()
        val pageHeight = rect.height()
        val camera = Camera()
        camera.setLocation(0f, 0f, -cameraDistance / 72)
        val matrix = Matrix()
        val bounds = RectF(0f, 0f, pageWidth, pageHeight)
        val pr = fl.flip * PI
        val halfFlipSpan = rect.width() * foldRatio / toRect.width()
        val inner = fl.flip <= 0.5
        val thickness = rect.width() * 0.012f

        // Lightens and then scales a channel. For example, 200 gives 176 + 30.6 = 206.6, rounded
        // to 207 at factor 1, and 181.8, rounded to 182, at factor 0.88.
        fun scaleChannel(factor: Float, channel: Int): Int =
            ((channel * 0.88f + 30.599998f) * factor).roundToInt().coerceIn(0, 255)

        // Projects a point of the page edge onto the screen, offset by half the page thickness
        fun project(baseX: Float, baseY: Float, front: Boolean): PointF {
            val bulge = if (front) thickness / 2 else -thickness / 2
            val depth = cos(pr) * bulge + sin(pr) * baseX
            val denom = 1.0 - (depth - thickness / 2f) / cameraDistance
            return PointF(
                ((cos(pr) * baseX - sin(pr) * bulge) / denom + rect.left).toFloat(),
                ((baseY - pageHeight / 2f) / denom + rect.centerY()).toFloat(),
            )
        }

        val r0 = scaleChannel(1f, Color.red(edgeColor))
        val g0 = scaleChannel(1f, Color.green(edgeColor))
        val b0 = scaleChannel(1f, Color.blue(edgeColor))
        val r1 = scaleChannel(0.88f, Color.red(edgeColor))
        val g1 = scaleChannel(0.88f, Color.green(edgeColor))
        val b1 = scaleChannel(0.88f, Color.blue(edgeColor))

        // The shadow is rendered at quarter resolution into a reused alpha-only bitmap; its size
        // rounds up ((w + 3) / 4), and it is cleared every frame. It is stretched back by 4 when
        // drawn, and the black paint colour tints the alpha mask.
        if (t < 1.0) {
            val bmp = cachedBitmap ?: run {
                val bw = (this.width + 3) / 4
                val bh = (this.height + 3) / 4
                val b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ALPHA_8)
                cachedBitmap = b
                b
            }
            bmp.eraseColor(Color.TRANSPARENT)
            val bc = Canvas(bmp)
            bc.scale(0.25f, 0.25f)
            BlurShadowRenderer(
                pageWidth,
                fl.flip,
                reversed,
                resources.displayMetrics.density,
            ).drawShadow(
                bc,
                PaperRenderer.buildPaperOutline(
                    rect,
                    halfFlipSpan,
                    fl.flip,
                    cameraDistance,
                ),
            )
            p.color = Color.BLACK
            p.alpha = 255
            canvas.drawBitmap(bmp, null, RectF(0f, 0f, bmp.width * 4f, bmp.height * 4f), p)
        }

        // Before halfway, the whole interpolated width curls; after it, only the fold span does.
        val curlSu = if (inner) pageWidth else halfFlipSpan
        val maxCurlSu0 = curlSu * 0.93f
        val densityPages = 13
        // Outlines the page as a rectangle whose right corners are rounded by 12-step quarter
        // arcs, with radii of 7% of the width and 5% of the height. The first arc runs from
        // (0.93w, h) down to (w, 0.95h), and the second from near (w, 0.05h) to (0.93w, 0).
        val pts = arrayListOf(
            PointF(0f, 0f),
            PointF(0f, pageHeight),
            PointF(maxCurlSu0, pageHeight),
        )
        for (i in 1 until densityPages) {
            val a = PI / 2.0 - i * PI / 24
            pts += PointF(
                (cos(a) * (curlSu * 0.07f) + maxCurlSu0).toFloat(),
                (sin(a) * (pageHeight * 0.05f) + 0.95f * pageHeight).toFloat(),
            )
        }
        val tip = pageHeight * 0.05f
        pts += PointF(curlSu, tip)
        for (i in 1 until densityPages) {
            val a = -i * PI / 24
            pts += PointF(
                (cos(a) * (curlSu * 0.07f) + maxCurlSu0).toFloat(),
                (sin(a) * tip + tip).toFloat(),
            )
        }
        // Repeats the start point so the last segment closes the outline back to the origin.
        pts += pts.first()

        val mainPath = Path()
        for (i in 0 until pts.lastIndex) {
            val q0 = pts[i]
            val q1 = pts[i + 1]
            // Each outline segment is extruded into a quad between its front-offset and
            // back-offset projections, forming the visible page thickness.
            val topLine1 = project(q0.x, q0.y, true)
            val topLine2 = project(q1.x, q1.y, true)
            val botLine2 = project(q1.x, q1.y, false)
            val botLine1 = project(q0.x, q0.y, false)

            var shoeLacePt = listOf(topLine1, topLine2, botLine2, botLine1)
            var area = 0.0
            for (j in shoeLacePt.indices) {
                val next = shoeLacePt[(j + 1) % 4]
                area += (shoeLacePt[j].x * next.y - next.x * shoeLacePt[j].y).toDouble()
            }
            // The shoelace sign gives the winding. Reversing negative quads makes all quads wind
            // the same way, so overlapping ones do not cancel under the path's default nonzero
            // fill.
            if (area < 0.0) shoeLacePt = shoeLacePt.reversed()
            mainPath.moveTo(shoeLacePt[0].x, shoeLacePt[0].y)
            shoeLacePt.drop(1).forEach { mainPath.lineTo(it.x, it.y) }
            mainPath.close()
        }
        p.shader = LinearGradient(
            0f, rect.top, 0f, rect.bottom,
            Color.rgb(r0, g0, b0), Color.rgb(r1, g1, b1),
            Shader.TileMode.CLAMP,
        )
        p.alpha = 255
        canvas.drawPath(mainPath, p)
        p.shader = null

        // When cos(pr) is near zero the page is edge-on and the face quad would be degenerate, so
        // only the edge is drawn.
        if (abs(cos(pr)) > 1e-5) {
            val face = if (inner) frontPage else back
            val result = if (inner) {
                listOf(
                    project(0f, 0f, true),
                    project(curlSu, 0f, true),
                    project(curlSu, pageHeight, true),
                    project(0f, pageHeight, true),
                )
            } else {
                // The back face uses the back-offset projection with the x order swapped, so the
                // back bitmap is mirrored to read correctly after the flip.
                listOf(
                    project(curlSu, 0f, false),
                    project(0f, 0f, false),
                    project(0f, pageHeight, false),
                    project(curlSu, pageHeight, false),
                )
            }
            val pairs = buildList { result.forEach { pt -> add(pt.x); add(pt.y) } }
            val dst = pairs.toFloatArray()
            matrix.setPolyToPoly(
                floatArrayOf(
                    0f, 0f,
                    face.width.toFloat(), 0f,
                    face.width.toFloat(), face.height.toFloat(),
                    0f, face.height.toFloat(),
                ),
                0, dst, 0, 4,
            )
            p.alpha = 255
            canvas.drawBitmap(face, matrix, p)

            if (inner) {
                canvas.save()
                canvas.concat(matrix)
                p.color = Color.BLACK
                // Darkening peaks when the flip reaches halfway, since sin(pr) = 1 gives alpha 45.
                // Drawing through the concatenated matrix keeps the rounded right corners in
                // bitmap coordinates.
                p.alpha = (sin(pr) * 45.9).toInt()
                val cornerStrip = RectF(0f, 0f, face.width.toFloat(), face.height.toFloat())
                val r = cornerStrip.width() * 0.07f
                canvas.drawPath(
                    Path().apply {
                        addRoundRect(
                            cornerStrip,
                            floatArrayOf(0f, 0f, r, r, r, r, 0f, 0f),
                            Path.Direction.CW,
                        )
                    },
                    p,
                )
                p.alpha = 255
                canvas.restore()
            }
        }

        camera.save()
        camera.rotateY((105 * fl.rotation).toFloat())
        camera.getMatrix(matrix)
        camera.restore()
        // Moves the rotation pivot to the clasp's right edge at mid-height, then places that pivot
        // at the interpolated rect's right edge.
        matrix.preTranslate(-pageWidth, -pageHeight / 2)
        matrix.postTranslate(rect.right, rect.centerY())

        canvas.save()
        canvas.concat(matrix)
        // The clasp fades out with a smoothstep between t = 0.1 and 0.24; at t = 0.17, clipped =
        // 0.5 and alpha ≈ 127.
        val clipped = ((t - 0.1) / 0.14).coerceIn(0.0, 1.0)
        p.alpha = ((1 - (3 - 2 * clipped) * (clipped * clipped)) * 255).toInt()
        canvas.drawBitmap(clasp, clipRect, bounds, p)
        // The overlay is placed at clipRect's fractional position within the clasp, applied to the
        // drawn bounds, and shares the clasp's fading alpha.
        overlay?.let { bmp ->
            overlayRect.set(
                bounds.left + contentInset.left * bounds.width(),
                bounds.top + contentInset.top * bounds.height(),
                bounds.left + contentInset.right * bounds.width(),
                bounds.top + contentInset.bottom * bounds.height(),
            )
            canvas.drawBitmap(bmp, null, overlayRect, p)
        }
        p.alpha = 255
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shadow bitmap's size depends on the view size, so it is rebuilt on the next draw.
        cachedBitmap = null
        val density = resources.displayMetrics.density
        val foldSafety = 8f * density
        // Edge clearance scales with the larger rect width; a width of 280 gives 24 px.
        val edgeClearance = (24f * max(fromRect.width(), toRect.width()) / 280f)
        // The smallest gap between either rect and the view's top or bottom, floored at 0.
        val narrowBuffer = min(fromRect.top, min(toRect.top, h - max(fromRect.bottom, toRect.bottom))).let { if (it < 0f) 0f else it }
        val minSafeDistance = min(foldSafety + edgeClearance, narrowBuffer * 0.75f)
        cameraDistance = 1600f * density

        // Grows the camera distance until the projected page stays inside the view for every step
        for (step in 1 until 200) {
            val progress = step / 200.0
            val rect = interpolateRect(progress)
            val flip = FlipEasing.phases(progress).flip
            val cur = PI * flip
            val curlSu = if (flip <= 0.5) rect.width() else rect.width() * foldRatio / toRect.width()
            // The vertical room from the rect's centre to the nearer view edge, less the safety
            // distance, floored at 1 so the division below stays finite.
            var margin = min(rect.centerY() - minSafeDistance, h - minSafeDistance - rect.centerY())
            if (margin < 1f) margin = 1f
            var adjustedDistance = (rect.height() / (2f * margin)).toDouble()
            if (flip <= 0.5) {
                val dm = cos(cur) * curlSu
                var dm2 = w - foldSafety - rect.left
                if (dm2 < 1f) dm2 = 1f
                adjustedDistance = max(adjustedDistance, dm / dm2)
            } else if ((toRect.left - foldRatio) >= foldSafety) {
                val dm = cos(cur) * -curlSu
                var dm2 = rect.left - foldSafety
                if (dm2 < 1f) dm2 = 1f
                adjustedDistance = max(adjustedDistance, dm / dm2)
            }
            // Floored at 1e-5, so when the ratio reaches 1 or more the candidate distance becomes
            // very large instead of negative or infinite.
            var angleDiv = 1 - adjustedDistance
            if (angleDiv < 1e-5) angleDiv = 1e-5
            cameraDistance = max(cameraDistance, (sin(cur) * curlSu / angleDiv * 1.002).toFloat())
        }
    }
}
