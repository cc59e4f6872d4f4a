/*
 * Draws a spread of notebook pages and animates turning one page, either following a horizontal
 * drag or after a tap near an edge. Touches go through onTouchEvent and onDragMove, which start a
 * turn with beginTurn, turn the finger position into a progress between 0 and 1, and push it
 * through setProgress to the GL mesh child. On release, startAnimation hands control to doFrame,
 * which runs a spring, a short settle curve or a takeover curve until finishTurn moves index.
 * Drags that arrive during an animation are stored as PendingDrag and replayed later by finishTurn
 * and queueGestures. View-sized base bitmaps are cached lazily and dropped whenever the layout,
 * the document or the cover changes.
 */
package app.notebook.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.provider.Settings
import android.view.Choreographer
import android.view.MotionEvent
import android.view.VelocityTracker
import android.widget.FrameLayout
import dev.obtafen.ui.A5PaperStyle
import dev.obtafen.ui.CoverRenderer
import dev.obtafen.ui.PaperMeshView
import dev.obtafen.ui.ReaderSpacing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import notebook.CoverStyle
import notebook.MediaJsonReader
import notebook.BlendRules
import notebook.SurfaceCache
import spread.PageSpreadSurface
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

/**
 * Construction fails for a style whose colorway is missing from the renderer's catalog, because of
 * the lookup in the first init block.
 */
class PageFlipView(
    activity: Activity,
    renderer: CoverRenderer,
    style: CoverStyle,
    palette: PaperPalette,
    private val backgroundColor: Int,
) : FrameLayout(activity), Choreographer.FrameCallback {
    private val coverRenderer: CoverRenderer = renderer
    var palette: PaperPalette = palette
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Child that draws the curling page. beginTurn makes it opaque, and cancelTurn, finishTurn,
     * jumpTo and setSpacing set its alpha back to 0.
     */
    private val meshView = PaperMeshView(activity).apply { paperColor = palette.face }
    /**
     * Sheet rectangle in view pixels divided by density. Drawing scales the canvas by density, and
     * values reported in view pixels multiply by it.
     */
    private val pageRect = RectF()

    init {
        // The style's colorway has to exist in the renderer's catalog.
        (coverRenderer.catalog.colors as List<*>).first { (it as org.json.JSONObject).getString("id") == style.colorway }
    }

    private var document: CoverStyle = style
    private var bindingBitmap: Bitmap = PaperRenderer.createPaletteBitmap(palette)
    var showsCoverShadow = true
        set(value) {
            // Toggling swaps the two cached base renders instead of drawing a new one.
            // prepareBitmaps fills the unshadowed and shadowed variants, so the swap costs
            // nothing; if the swap slot is empty, cachedPage becomes null and drawPages renders it
            // again.
            if (field != value) {
                field = value
                val h = cachedPage
                cachedPage = cachedPageSwap
                cachedPageSwap = h
                invalidate()
            }
        }
    /**
     * index and every page index used for drawing point into this list; drawPages and onTouchEvent
     * do nothing when it is empty.
     */
    var pages: List<BitmapSource> = emptyList()
    var rightGap = 30f
    var paperStyle: A5PaperStyle = A5PaperStyle.RULED
    private var spacing: ReaderSpacing = ReaderSpacing.ORIGINAL
    private var curvature = 1.0
    /**
     * Drags already released while a turn was animating, oldest first; pendingGesture holds the
     * newest one, which may still be under the finger.
     */
    private val pendingGestures = ArrayDeque<PendingDrag>()
    /**
     * Length of the takeover curve in seconds, recomputed by captureFlipStart each time a takeover
     * starts.
     */
    private var settleDuration = TURN_ANIMATION_DURATION_SECONDS
    private var velocityTracker: VelocityTracker? = VelocityTracker.obtain()

    private var backgroundBitmap: Bitmap? = null
    /**
     * View-sized render of the base layer, built on first use by drawPages or prepareBitmaps and
     * cleared by onLayout, loadCover and updateDocument.
     */
    private var cachedPage: Bitmap? = null
    private var cachedPageSwap: Bitmap? = null
    /**
     * Non-null only while prepareBitmaps has switched the view to a hardware layer;
     * restoreLayerType puts this value back.
     */
    private var savedLayerType: Int? = null
    private var paperBitmap: Bitmap? = null
    var index = 0
    var centerSpread = false

    /**
     * +1 for a forward turn, -1 for a backward turn, 0 when no turn exists.
     */
    private var turnDirection = 0
    /**
     * Whether the running animation completes the turn; finishTurn moves index only when this is
     * true.
     */
    private var turnForward = false
    /**
     * Forward turns run from 0 to 1 and backward turns from 1 to 0, as set in beginTurn, so
     * completing a forward turn targets 1 and reverting it targets 0.
     */
    private var progress = 0.0
    private var dragStarted = false
    private var dragStartX = 0f
    private var dragStartY = 0f
    private var dragLocalY = 0.0
    private var dragPaperWidth = 0.0
    private var dragStartProgress = 0.0
    private var dragOffsetX = 0f
    /**
     * Turn progress per second, blended from drag samples in onDragMove and advanced by the spring
     * in doFrame.
     */
    private var velocity = 0.0
    private var lastProgress = 0.0
    private var lastTouchX = 0f
    private var lastTouchTime = 0L
    /**
     * Finger speed in progress per second; positive for leftward motion, which pulls a forward
     * turn.
     */
    private var flingVelocity = 0.0
    private var lastDragTime = 0L
    private var target = 0.0
    /**
     * Non-zero once the spring has come within 0.025 of target; doFrame then switches to the
     * fixed-length settle curve.
     */
    private var settleStartTime = 0L
    private var settleFromProgress = 0.0
    private var settleVelocity = 0.0
    private var animating = false
    private var lastFrameNanos = 0L
    /**
     * Direction the running animation was started with; onDragMove compares a new drag against it
     * to decide whether to queue the drag.
     */
    private var pendingDirection = 0
    private var pendingGesture: PendingDrag? = null
    /**
     * Non-zero while a takeover curve runs; stopAnimation and a reversed pending drag reset it to
     * 0.
     */
    private var flipStartNanos = 0L
    private var flipStartProgress = 0.0
    private var flipStartVelocity = 0.0
    /**
     * Set when a forward drag starts on the last page; a later release may then report boundary.
     */
    private var atLastPageEdge = false

    var navigationRequested: (() -> Unit)? = null
    var boundary: (() -> Unit)? = null
    var changed: (() -> Unit)? = null
    var failed: ((Boolean) -> Unit)? = null
    var mediaTapped: ((PointF) -> Boolean)? = null
    var turnStarted: (() -> Unit)? = null
    var turnPrepared: ((Int) -> Unit)? = null
    var geometryChanged: (() -> Unit)? = null

    val isTurning get() = turnDirection != 0
    /**
     * Width of the spread's left half in view pixels, taken from the surface at the current,
     * possibly eased, position.
     */
    val openingLeftWidth: Float get() = surface().getLeftHalfRect().width() * density
    val pageBottom: Float get() = pageRect.bottom
    /**
     * Computed fresh from the view size rather than read from pageRect, and left in the same
     * unscaled unit as pageRect.
     */
    val paperWidth: Float
        get() = PaperRenderer.computeReaderPaperRect(width / density, height / density, rightGap, spacing, centerSpread).width()

    /** The right cover rectangle in view pixels. */
    val rightCoverRect: RectF
        get() = RectF(surface().getPageBounds()).apply {
            // Scales each edge from the surface's unscaled units to view pixels.
            left *= density
            top *= density
            right *= density
            bottom *= density
        }

    /** The turn direction once the GL mesh has presented a frame, otherwise 0. */
    private val visibleDirection: Int get() = if (meshView.hasPresentedFrame) turnDirection else 0

    init {
        setWillNotDraw(false)
        setClipChildren(false)
        setClipToPadding(false)
        addView(meshView)
        // Kept invisible until beginTurn loads textures into it.
        meshView.alpha = 0f
        meshView.failed = { failed?.invoke(false) }
        // Each presented frame invalidates, so dispatchDraw recomputes drawsRaster and stops
        // covering the mesh.
        meshView.framePresented = { invalidate() }
        isClickable = true
        isFocusable = true
    }

    /** Stops any animation and drops an unfinished turn. */
    fun cancelTurn() {
        // Leaves index and progress unchanged and calls neither changed nor turnStarted.
        stopAnimation()
        if (turnDirection != 0) {
            turnDirection = 0
            meshView.alpha = 0f
            invalidate()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // While a turn exists but the mesh has not presented a frame, the children are drawn first
        // and then covered with a background fill and the resting spread. The not-yet-rendered
        // mesh stays hidden until its first frame arrives.
        val drawsRaster = turnDirection != 0 && !meshView.hasPresentedFrame
        super.dispatchDraw(canvas)
        if (drawsRaster) {
            canvas.drawColor(backgroundColor)
            drawPages(canvas, 0)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val newPage = PaperRenderer.computeReaderPaperRect(width / density, height / density, rightGap, spacing, centerSpread)
        // The caches are dropped when the sheet rectangle moves, or when the cached bitmap no
        // longer matches the view size, for example after a resize.
        if (pageRect != newPage || cachedPage?.width != width || cachedPage?.height != height) {
            cachedPage = null
            cachedPageSwap = null
        }
        pageRect.set(newPage)
        val sheetWidth = pageRect.width()
        val paperHeight = pageRect.height().toDouble()
        val sheetLeft = pageRect.left
        val sheetTop = pageRect.top.toDouble()
        meshView.paperWidth = sheetWidth.toDouble()
        meshView.paperHeight = paperHeight
        meshView.cornerRadius = paperCorner()
        // The mesh view spans both halves and extends above and below the sheet so the lifted page is not clipped.
        meshView.layout(
            ((sheetLeft - sheetWidth) * density).toInt(),
            ((sheetTop - 0.18 * paperHeight) * density).toInt(),
            ((sheetLeft + sheetWidth) * density).toInt(),
            ((paperHeight * 1.18 + sheetTop) * density).toInt(),
        )
        invalidate()
        // Fires on every layout, including ones that leave the geometry unchanged.
        geometryChanged?.invoke()
    }

    private fun paperCorner(): Pair<Double, Double> = app.util6.MiscUtils.calculateMetrics(pageRect.width().toDouble(), pageRect.height().toDouble())

    /** Surface for the current spread; during a turn the spread position eases between the two pages. */
    private fun surface(): PageCurlRenderer {
        // At rest the spread sits at index; during a turn it follows a smoothstep of progress.
        // Progress up to 0.16 gives t = 0, and 0.88 or more gives t = 1. Example: a forward turn
        // at index 2 with progress 0.52 gives t = 0.5 and position 2.5. A backward turn from index
        // 4 runs from 4 at progress 1 down to 3 at progress 0.
        val position = if (turnDirection == 0) {
            index.toDouble()
        } else {
            val t = ((progress - 0.16) / 0.72).coerceIn(0.0, 1.0)
            (if (turnDirection <= 0) index - 1 else index) + (3 - 2 * t) * (t * t)
        }
        return PageCurlRenderer(
            pageRect,
            palette,
            density,
            backgroundBitmap,
            PageSpreadSurface(pages.size, position),
        )
    }

    override fun onDraw(canvas: Canvas) {
        drawPages(canvas, visibleDirection)
    }

    /** Draws the cached base, the visible pages and, while turning, the shadows around the curl. */
    fun drawPages(canvas: Canvas, direction: Int) {
        if (pages.isEmpty() || width <= 0 || height <= 0 || pageRect.width() <= 0f) return
        canvas.save()
        canvas.scale(density, density)
        // Uses the same easing as surface() but keyed on the direction passed in. With 0, from
        // onDraw before the mesh presents or from dispatchDraw, the resting spread at index is
        // drawn even during a turn.
        val position = if (direction == 0) {
            index.toDouble()
        } else {
            val t = ((progress - 0.16) / 0.72).coerceIn(0.0, 1.0)
            (3 - 2 * t) * (t * t) + (if (direction <= 0) index - 1 else index)
        }
        val surface = PageCurlRenderer(pageRect, palette, density, backgroundBitmap, PageSpreadSurface(pages.size, position))
        val currentIndex = index
        // A forward turn shows the next page, clamped to the last one; otherwise the current page.
        // The outgoing page is two back for a backward turn and one back otherwise. A negative
        // index yields null through getOrNull, so at index 0 no outgoing bitmap is passed.
        val incomingIndex = if (direction > 0) min(currentIndex + 1, pages.lastIndex) else currentIndex
        val outgoingIndex = if (direction < 0) currentIndex - 2 else currentIndex - 1
        val shadowSurface = if (direction != 0) {
            ShadowPathRenderer(surface, pageRect, progress, curvature)
        } else {
            null
        }
        // Shadows are drawn in two passes, only while turning: this one along the paper outline
        // beneath the base, and the curl-path pass after the pages so it lands on top.
        shadowSurface?.draw(canvas, PaperRenderer.buildPaperOutlineDefault(surface.getPageBounds(), surface.getLeftHalfRect().width(), 0.0, 12), true)

        // Rendered once and reused on later frames until one of the cache-clearing paths sets it
        // to null.
        val base = cachedPage ?: renderSurface(surface, showsCoverShadow).also { cachedPage = it }
        // The canvas is already scaled by density, so the destination is the whole view in
        // unscaled units.
        canvas.drawBitmap(base, null, RectF(0f, 0f, width / density, height / density), paint)

        surface.drawPage(
            canvas,
            pages[incomingIndex].thumbnail,
            paperBitmap,
            pages.getOrNull(outgoingIndex)?.fullBitmap,
            bindingBitmap,
            showsCoverShadow,
            withShadow = false,
        )
        shadowSurface?.draw(canvas, surface.buildCurlPath(), false)
        canvas.restore()
    }

    /** Preloads the pages around [selectedIndex] and hands them to the mesh if they are still on screen. */
    suspend fun prefetchPages(pages: List<BitmapSource>, selectedIndex: Int) {
        // After preloading, the result is used only if the coroutine is still active. index must
        // equal selectedIndex, or a running turn must lead there. Example: at index 3 during a +1
        // turn, a prefetch for 4 still passes.
        PageBitmaps.preloadMedia(pages, selectedIndex)
        if (!coroutineContext.isActive) return
        if (index != selectedIndex && (turnDirection == 0 || index + turnDirection != selectedIndex)) return
        // Order is selected, previous, next, with out-of-range neighbours removed. Example:
        // selectedIndex 0 of five pages yields pages 0 and 1.
        val presentationPages = listOf(selectedIndex, selectedIndex - 1, selectedIndex + 1).filter { it in pages.indices }.map { pages[it] }
        val paper = paperBitmap
        // paperBitmap is only set by updateDocument; before that call nothing is handed to the
        // mesh.
        if (paper != null) meshView.presentFrames(ArrayList(presentationPages), paper, bindingBitmap)
    }

    /** Warms up the bitmaps and the hardware layer needed to show page [i]. */
    fun prepareBitmaps(i: Int) {
        if (i !in pages.indices || width <= 0 || height <= 0) return
        // Turning the shadow off swaps the caches first. The next lines then fill the active slot
        // with an unshadowed render and the swap slot with a shadowed one, each only if still
        // empty.
        showsCoverShadow = false
        val surface = surface()
        val base = cachedPage ?: renderSurface(surface, showsCoverShadow).also { cachedPage = it }
        // prepareToDraw asks the framework to build each bitmap's drawing caches before the first
        // frame needs them.
        base.prepareToDraw()
        if (cachedPageSwap == null) cachedPageSwap = renderSurface(surface(), drawShadow = true)
        pages[i].thumbnail.prepareToDraw()
        pages.getOrNull(i - 1)?.fullBitmap?.prepareToDraw()
        paperBitmap?.prepareToDraw()
        bindingBitmap.prepareToDraw()
        // The savedLayerType check saves the original layer type only once, so repeated calls do
        // not overwrite it with the hardware type.
        if (isHardwareAccelerated && savedLayerType == null) {
            savedLayerType = layerType
            setLayerType(LAYER_TYPE_HARDWARE, null)
            buildLayer()
        }
    }

    /** Restores the layer type saved by [prepareBitmaps]. */
    fun restoreLayerType() {
        savedLayerType?.let { setLayerType(it, null) }
        savedLayerType = null
        // Also releases the shadowed swap render, which prepareBitmaps will rebuild.
        cachedPageSwap = null
    }

    /** Loads the cover off the main thread; a result for a replaced document is dropped. */
    suspend fun loadCover() {
        // Returns early once a cover exists; updateDocument clears backgroundBitmap so the next
        // call renders for the new style.
        if (backgroundBitmap != null) return
        val style = document
        val bitmap = withContext(Dispatchers.IO) {
            coverRenderer.render(style, palette)
        }
        // The render is kept only if document still equals the style it was started for. A call to
        // updateDocument with a different style in the meantime discards it, and the base caches
        // are dropped so the cover appears.
        if (document == style) {
            backgroundBitmap = bitmap
            cachedPage = null
            cachedPageSwap = null
            invalidate()
        }
    }

    /** Renders page [i] as a standalone bitmap. */
    fun renderPage(i: Int): Bitmap {
        // For the current index this reuses surface(), which during a turn reflects the eased
        // position; other pages use a static spread at i.
        val surface = if (i == index) {
            surface()
        } else {
            PageCurlRenderer(pageRect, palette, density, backgroundBitmap, PageSpreadSurface(pages.size, i.toDouble()))
        }
        // Falls back to a freshly rendered blank page when updateDocument has not yet supplied
        // paperBitmap.
        val paper = paperBitmap ?: A5PageRenderer.renderBlankPage(paperStyle, palette)
        return surface.renderToBitmap(paper, pages.getOrNull(i - 1)?.fullBitmap, bindingBitmap)
    }

    /** Maps an element rectangle given in page units (148000 x 210000) through the page-turn transform. */
    fun imageBounds(element: MediaJsonReader): RectF {
        // rect is read as x, y, width, height; a missing rect gives an empty RectF. Example: with
        // pageRect left 10 and width 300, x = 74000 maps to 10 + 0.5 * 300 = 160.
        val rect = element.rect ?: return RectF()
        val surface = surface()

        val page = RectF(
            pageRect.left + (rect[0] as Number).toFloat() / 148000f * pageRect.width(),
            pageRect.top + (rect[1] as Number).toFloat() / 210000f * pageRect.height(),
            pageRect.left + ((rect[0] as Number).toInt() + (rect[2] as Number).toInt()) / 148000f * pageRect.width(),
            pageRect.top + ((rect[1] as Number).toInt() + (rect[3] as Number).toInt()) / 210000f * pageRect.height(),
        )

        // The flip matrix is applied relative to the sheet's origin, so the rectangle is shifted
        // into sheet-local space, mapped, shifted back, and finally scaled to view pixels.
        val curved = RectF(page).apply { offset(-surface.sheetRect.left, -surface.sheetRect.top) }
        surface.getFlipMatrix(false).mapRect(curved)
        curved.offset(surface.sheetRect.left, surface.sheetRect.top)
        return RectF(curved.left * density, curved.top * density, curved.right * density, curved.bottom * density)
    }

    /** The on-screen bounds, in view pixels, of a page element (the reader's video surface sits there). */
    fun getElementBounds(element: MediaJsonReader): RectF = imageBounds(element)

    /** Applies a new turn progress to the GL mesh and redraws. */
    fun setProgress(value: Double) {
        progress = value.coerceIn(0.0, 1.0)
        val transform = surface().getBaseMatrix()
        // Conjugating with this translation applies the base matrix around the sheet's top-left
        // corner inside the mesh view. onLayout places that corner one sheet width and 0.18 of the
        // sheet height in from the mesh view's origin.
        transform.preTranslate(-pageRect.width() * density, -pageRect.height() * TURN_EXTENSION_RATIO * density)
        transform.postTranslate(pageRect.width() * density, pageRect.height() * TURN_EXTENSION_RATIO * density)
        meshView.setTransform(transform)
        meshView.redraw(progress, curvature)
        invalidate()
    }

    /** Starts a turn toward [direction] and loads its bitmaps into the mesh; false when no page lies there. */
    fun beginTurn(direction: Int, startCurvature: Double): Boolean {
        val destination = index + direction
        // The destination must be a valid index; no state changes when it is not.
        if (destination !in pages.indices) return false
        turnStarted?.invoke()
        turnDirection = direction
        curvature = startCurvature
        // A forward turn lifts the current page from progress 0; a backward turn brings back the
        // previous page from progress 1.
        progress = if (direction > 0) 0.0 else 1.0
        val page = pages[if (direction > 0) index else index - 1]
        // Requires paperBitmap from updateDocument; the !! throws before any of the mesh state
        // below is touched.
        val textures = listOf(page.thumbnail, paperBitmap!!, page.fullBitmap, bindingBitmap, page.mediaMaskBitmap)
        meshView.removeCallbacks(meshView.fallbackRunnable)
        meshView.presented = false
        meshView.turnStartNanos = System.nanoTime()
        meshView.textures = textures
        // Textures are uploaded now only when the mesh program is non-zero; otherwise they stay on
        // meshView.textures.
        if (meshView.program != 0) meshView.uploadTextures()
        meshView.alpha = 1f
        setProgress(progress)
        turnPrepared?.invoke(index + direction)
        return true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Every touch sequence is taken from the children and handled by onTouchEvent.
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /** Animates the current turn to completion or back to its start. */
    fun startAnimation(shouldTurn: Boolean, initialVelocity: Double = velocity, direction: Int = if (shouldTurn) turnDirection else 0) {
        stopAnimation()
        pendingDirection = direction
        settleStartTime = 0L
        turnForward = shouldTurn
        // Example: a forward turn that completes targets 1 and one that reverts targets 0; for a
        // backward turn, completing targets 0 and reverting targets 1.
        target = if (if (shouldTurn) turnDirection > 0 else turnDirection <= 0) 1.0 else 0.0
        // Clamps the start speed to 0.9 times the frequency times the remaining distance. Example:
        // 0.5 left gives a limit of about 5.25 progress per second.
        velocity = initialVelocity.coerceIn(-abs(target - progress) * TURN_ANIMATION_FREQUENCY * 0.9, abs(target - progress) * TURN_ANIMATION_FREQUENCY * 0.9)
        val scale = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
        // With the system animator duration scale at 0, the turn ends at once without any frames.
        if (scale == 0f) return finishTurn()
        animating = true
        lastFrameNanos = System.nanoTime()
        Choreographer.getInstance().postFrameCallback(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (pages.isEmpty()) return false
        if (event.actionMasked == MotionEvent.ACTION_DOWN) velocityTracker?.clear()
        velocityTracker?.addMovement(event)
        val x = event.x / density
        val y = event.y / density
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on a press outside the sheet's vertical band means the rest of
                // that gesture is not delivered here.
                if (y !in pageRect.top..pageRect.bottom) return false
                // A pending drag that has already been released moves into the queue so this press
                // can become a new pending drag.
                pendingGesture?.takeIf { it.released != null }?.let { pendingGestures.addLast(it); pendingGesture = null }
                dragStartX = x
                dragStartY = y
                dragStarted = false
                atLastPageEdge = false
                lastTouchX = x
                lastTouchTime = event.eventTime
                flingVelocity = 0.0
                // Stops an enclosing container from stealing the drag; the release branch below
                // hands interception back.
                parent.requestDisallowInterceptTouchEvent(true)
                true
            }

            MotionEvent.ACTION_MOVE -> {
                onDragMove(x, event.eventTime)
                true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Feeds the final position if the finger moved after the last MOVE event.
                if (event.actionMasked == MotionEvent.ACTION_UP && x != lastTouchX) onDragMove(x, event.eventTime)
                velocityTracker?.takeIf { event.actionMasked == MotionEvent.ACTION_UP }?.run {
                    // Convert pixels per second to progress per second.
                    computeCurrentVelocity(1000)
                    // Example: xVelocity -1200 px/s at density 2 on a sheet 300 wide gives 1200 /
                    // 2 / 300 = 2 progress per second forward.
                    flingVelocity = (-xVelocity / density / pageRect.width()).toDouble()
                    pendingGesture?.speed = flingVelocity
                }
                val gesture = pendingGesture
                if (gesture != null) {
                    gesture.released = event.actionMasked == MotionEvent.ACTION_UP
                    // A pending drag whose last move is more than 90 ms older than the release
                    // gets no fling speed on replay.
                    if (event.eventTime - gesture.time > RECENT_POINTER_EVENT_MS) gesture.speed = 0.0
                } else if (turnDirection != 0 && !dragStarted) {
                    // A turn exists but this touch never dragged, for example a tap during a turn;
                    // an idle turn resumes toward its last decision.
                    if (!animating) startAnimation(turnForward)
                } else if (turnDirection != 0) {
                    // Share of the turn already covered: progress for forward turns, 1 - progress
                    // for backward ones.
                    val remaining = if (turnDirection > 0) progress else 1 - progress
                    val stale = event.eventTime - lastDragTime > RECENT_POINTER_EVENT_MS
                    // A cancelled gesture never commits; otherwise BlendRules decides from the
                    // covered share, the finger's travel along the turn and a recent fling speed.
                    val committed = event.actionMasked != MotionEvent.ACTION_CANCEL &&
                        BlendRules.shouldBlend(
                            remaining,
                            max(0.0, -(x - dragStartX).toDouble() / pageRect.width() * turnDirection),
                            if (stale) 0.0 else flingVelocity * turnDirection,
                        )
                    val towardStart = if (x < dragStartX) 1 else -1
                    // When the finger ends on the side opposite the turn and BlendRules accepts
                    // that move, the reverting animation is started with that side as its
                    // direction. onDragMove then queues a following drag that matches it instead
                    // of grabbing the page.
                    val reclaimed = event.actionMasked == MotionEvent.ACTION_UP && towardStart == -turnDirection && BlendRules.shouldBlend(
                        0.0,
                        abs((x - dragStartX).toDouble()) / pageRect.width(),
                        if (stale) 0.0 else flingVelocity * towardStart,
                    )
                    val estimatedVelocity = if (stale) 0.0 else flingVelocity
                    startAnimation(committed, estimatedVelocity, if (committed) turnDirection else if (reclaimed) towardStart else 0)
                } else if (atLastPageEdge && event.actionMasked == MotionEvent.ACTION_UP) {
                    // At the last page, a forward drag reports boundary only if BlendRules accepts
                    // its travel and a speed from the last 90 ms.
                    if (BlendRules.shouldBlend(
                            0.0,
                            max(0.0, -(x - dragStartX).toDouble() / pageRect.width()),
                            if (event.eventTime - lastTouchTime <= RECENT_POINTER_EVENT_MS) flingVelocity else 0.0,
                        )
                    ) {
                        boundary?.invoke()
                    }
                } else if (!dragStarted && event.actionMasked == MotionEvent.ACTION_UP) {
                    super.performClick()
                    // mediaTapped gets view pixels and can consume the tap. Otherwise the 44-unit
                    // strip at the sheet's left edge turns back and the 80-unit strip at its right
                    // edge turns forward.
                    if (mediaTapped?.invoke(PointF(event.x, event.y)) != true) {
                        if (x < pageRect.left + 44) navigateBy(-1) else if (x > pageRect.right - 80) navigateBy(1)
                    }
                }
                parent.requestDisallowInterceptTouchEvent(false)
                true
            }

            else -> true
        }
    }

    /** Tracks a horizontal drag: starts or takes over a turn past the slop, then follows the finger. */
    fun onDragMove(x: Float, time: Long) {
        val delta = x - dragStartX
        // The fling speed is smoothed as 0.35 old plus 0.65 new, with the interval floored at 8
        // ms. Example: a 30-unit leftward step in 16 ms on a sheet 300 wide is 6.25 progress per
        // second.
        if (x != lastTouchX) {
            val instantVelocity = -(x - lastTouchX) / pageRect.width() / max(0.008, (time - lastTouchTime) / 1000.0)
            flingVelocity = flingVelocity * 0.35 + instantVelocity * 0.65
            lastTouchX = x
            lastTouchTime = time
        }

        pendingGesture?.let {
            // A pending drag continuing the same way only updates its offset, time and speed. A
            // reversal discards it and ends the takeover curve, leaving doFrame on the settle or
            // spring path.
            if ((delta < 0) == (it.dx < 0)) {
                it.dx = delta
                it.time = time
                it.speed = flingVelocity
                return
            }
            pendingGesture = null
            flipStartNanos = 0L
        }

        // Nothing happens until the finger has moved more than 6 units from the press.
        if (!dragStarted && abs(delta) > 6f) {
            val forward = if (delta < 0) 1 else -1
            // While a turn animates, a drag that fits the animation is queued instead of restarting it.
            val takesOver = turnDirection != 0 && animating &&
                !(pendingGestures.isEmpty() && forward != pendingDirection && (pendingDirection != 0 || turnForward || forward != -turnDirection))
            if (takesOver) {
                pendingGesture = PendingDrag(delta, time, flingVelocity, dragStartX, dragStartY)
                captureFlipStart()
                return
            }
            val wasTurning = turnDirection != 0
            stopAnimation()
            // Curvature comes from the press height: -1 at the sheet top, 0 at the middle, +1 at
            // the bottom. With no page in that direction the drag is still marked started, so
            // later moves do nothing but flag the last-page edge.
            if (turnDirection == 0 && !beginTurn(if (delta < 0) 1 else -1, ((dragStartY - pageRect.top) * 2 / pageRect.height() - 1).toDouble())) {
                dragStarted = true
                if (delta < 0 && index == pages.lastIndex) atLastPageEdge = true
                return
            }
            dragStarted = true
            dragLocalY = (dragStartY - pageRect.top).toDouble().coerceIn(0.0, pageRect.height().toDouble())
            dragPaperWidth = pageRect.width().toDouble()
            // The grab point is the sheet's right edge at the finger's height; dragStartProgress
            // holds its mesh x at the current progress.
            dragStartProgress = SurfaceCache.surfaceAt(progress, curvature).pointAt(dragPaperWidth, dragLocalY, pageRect.width().toDouble(), pageRect.height().toDouble()).x
            // When grabbing a running turn, the slop distance is subtracted so the page does not
            // jump by it.
            dragOffsetX = if (wasTurning) delta else 0f
            lastProgress = progress
            lastDragTime = time
            velocity = 0.0
            // Grabbing a running turn only re-anchors; the page follows from the next move.
            if (wasTurning) return
        }

        if (turnDirection != 0 && dragStarted) {
            val paperWidth = dragPaperWidth
            val localY = dragLocalY
            val targetX = dragStartProgress + delta - dragOffsetX
            val sheetWidth = pageRect.width().toDouble()
            val sheetHeight = pageRect.height().toDouble()
            // Targets one paper width or more to the right pin progress to 0; one or more to the
            // left pin it to 1.
            val newProgress = if (targetX >= paperWidth) {
                0.0
            } else if (targetX <= -paperWidth) {
                1.0
            } else {
                // Bisect the progress whose mesh x at the grabbed point, bilinearly sampled, matches the finger.
                var low = 0.0
                var high = 1.0
                // The search assumes the sampled x falls as progress rises. 24 halvings leave an
                // interval of 1/2^24. The grid has 29 vertices per row and 4 values per vertex;
                // the column and row are clamped to 27 and 23, so a point on the right or bottom
                // edge interpolates inside the last cell.
                repeat(24) {
                    val mid = (low + high) / 2
                    val mesh = SurfaceCache.surfaceAt(mid, curvature).grid
                    val gridX = 28 * (paperWidth / sheetWidth).coerceIn(0.0, 1.0)
                    val gridY = 24 * (localY / sheetHeight).coerceIn(0.0, 1.0)
                    val column = min(27, gridX.toInt())
                    val row = min(23, gridY.toInt())
                    val fractionX = gridX - column
                    val fractionY = gridY - row
                    val vertex = row * 29 + column
                    val topLeft = mesh[vertex * 4]
                    val topRight = mesh[(vertex + 1) * 4]
                    val bottomLeft = mesh[(vertex + 29) * 4]
                    val sampled = ((mesh[(vertex + 30) * 4] - bottomLeft) * fractionX + bottomLeft) * fractionY +
                        (1 - fractionY) * ((topRight - topLeft) * fractionX + topLeft)
                    if (sampled * sheetWidth > targetX) low = mid else high = mid
                }
                (low + high) / 2
            }
            // The drag velocity uses the same 0.35/0.65 blend and 8 ms floor as the fling speed.
            velocity = (newProgress - lastProgress) / max(0.008, (time - lastDragTime) / 1000.0) * 0.65 + velocity * 0.35
            lastProgress = newProgress
            lastDragTime = time
            setProgress(newProgress)
        } else if (delta <= -12 && index == pages.lastIndex) {
            atLastPageEdge = true
        }
    }

    /** Advances the takeover curve, the final settle curve or the spring by one frame. */
    override fun doFrame(frameTimeNanos: Long) {
        if (!animating) return
        if (flipStartNanos != 0L) {
            val progressed = (frameTimeNanos - flipStartNanos) / 1e9
            // Time is scaled so blendStep always sees a curve of TRACKING_SETTLE_SECONDS, with the
            // start velocity divided to match. Example: a 0.075 s takeover gives rate 1.6.
            val rate = TRACKING_SETTLE_SECONDS / settleDuration
            setProgress(BlendRules.blendStep(flipStartProgress, target, flipStartVelocity / rate, progressed * rate))
            if (progressed >= settleDuration) return finishTurn()
        } else if (settleStartTime != 0L) {
            val elapsed = (frameTimeNanos - settleStartTime) / 1e9
            val span = target - settleFromProgress
            velocity = if (span == 0.0) {
                0.0
            } else {
                val t = (elapsed / TRACKING_SETTLE_SECONDS).coerceIn(0.0, 1.0)
                // The velocity is tracked for the handoff to a takeover; a negative start slope is
                // treated as 0 and the slope is capped at 3. Example: span 0.02 and start velocity
                // 0 gives 6t(1-t) * 0.02 / 0.12, peaking at 0.25 at t = 0.5.
                val slope = (settleVelocity * TRACKING_SETTLE_SECONDS / span).coerceIn(0.0, 3.0)
                val rest = 1 - t
                ((1 - 3 * t) * (slope * rest) + 6 * t * rest) * (span / TRACKING_SETTLE_SECONDS)
            }
            setProgress(BlendRules.blendStep(settleFromProgress, target, settleVelocity, elapsed))
            if (elapsed >= TRACKING_SETTLE_SECONDS) return finishTurn()
        } else {
            // This is an exact step of a critically damped spring, so large frame gaps do not
            // overshoot. Example: at 60 Hz the decay factor is exp(-11.667/60) ≈ 0.823.
            val dt = max(0.0, (frameTimeNanos - lastFrameNanos) / 1e9)
            lastFrameNanos = frameTimeNanos
            val difference = progress - target
            val derivative = difference * TURN_ANIMATION_FREQUENCY + velocity
            val factor = exp(-TURN_ANIMATION_FREQUENCY * dt)
            val next = (derivative * dt + difference) * factor + target
            velocity = (velocity - derivative * TURN_ANIMATION_FREQUENCY * dt) * factor
            setProgress(next)
            if (abs(next - target) <= 0.025) {
                settleStartTime = frameTimeNanos
                settleFromProgress = progress
                settleVelocity = velocity
            }
        }
        // Reposts itself until one of the branches returns through finishTurn.
        Choreographer.getInstance().postFrameCallback(this)
    }

    /** Ends the turn, then replays the first drag that arrived during the animation. */
    fun finishTurn() {
        // The queued drags are copied before stopAnimation clears them.
        val preservedDrags = pendingGestures.toList() + listOfNotNull(pendingGesture)
        stopAnimation()
        if (turnForward) index += turnDirection
        turnDirection = 0
        meshView.alpha = 0f
        invalidate()
        changed?.invoke()
        val preservedDrag = preservedDrags.firstOrNull() ?: return
        val previousStartX = dragStartX
        val previousStartY = dragStartY
        dragStartX = preservedDrag.originX
        dragStartY = preservedDrag.originY
        // A first drag ended by CANCEL is not replayed; the rest go to queueGestures.
        if (preservedDrag.released == false) return queueGestures(preservedDrags.drop(1), previousStartX, previousStartY)
        dragStarted = false
        flingVelocity = preservedDrag.speed
        // Replays the drag's whole offset from its origin, which can start a new turn through
        // beginTurn.
        onDragMove(dragStartX + preservedDrag.dx, preservedDrag.time)
        if (turnDirection != 0) {
            velocity = preservedDrag.speed
            // A replayed drag that had been lifted animates at once; one still under the finger
            // (released null) stays live and continues on the next move.
            if (preservedDrag.released == true) {
                startAnimation(
                    BlendRules.shouldBlend(
                        if (turnDirection > 0) progress else 1 - progress,
                        max(0.0, -preservedDrag.dx.toDouble() / pageRect.width() * turnDirection),
                        preservedDrag.speed * turnDirection,
                    ),
                    velocity,
                )
            }
        } else if (preservedDrag.released == true && atLastPageEdge) {
            if (BlendRules.shouldBlend(0.0, max(0.0, -preservedDrag.dx.toDouble() / pageRect.width()), preservedDrag.speed)) {
                boundary?.invoke()
            }
        }
        // Each pass consumes one drag, so the chain through queueGestures and back into finishTurn
        // ends once the list is empty.
        queueGestures(preservedDrags.drop(1), previousStartX, previousStartY)
    }

    /** Queues the remaining drags; the last one becomes the live gesture. */
    fun queueGestures(gestures: List<PendingDrag>, startX: Float, startY: Float) {
        if (gestures.isEmpty()) return
        dragStartX = startX
        dragStartY = startY
        dragStarted = false
        pendingGestures.addAll(gestures.dropLast(1))
        pendingGesture = gestures.last()
        // If the replay started an animated turn, the queued drags wait for a takeover; otherwise
        // finishTurn runs again and replays the next one immediately.
        if (turnDirection != 0 && animating) return captureFlipStart()
        finishTurn()
    }

    /** Starts the takeover curve from the current pose once. */
    fun captureFlipStart() {
        // Only the first call of a takeover records the start pose.
        if (flipStartNanos != 0L) return
        flipStartNanos = System.nanoTime()
        flipStartProgress = progress
        flipStartVelocity = velocity
        // Once the settle curve has begun, the takeover gets the settle time still left, capped at
        // 0.075 s and at least 1 ms. Example: a settle begun 0.1 s ago leaves 0.02 s.
        settleDuration = settleStartTime.takeIf { it != 0L }
            ?.let { min(TURN_ANIMATION_DURATION_SECONDS, max(0.001, TRACKING_SETTLE_SECONDS - (flipStartNanos - it) / 1e9)) }
            ?: TURN_ANIMATION_DURATION_SECONDS
    }

    /** Stops the animation and drops queued drags. */
    fun stopAnimation() {
        // Also drops every queued drag, so callers that must replay them copy the queue first.
        animating = false
        pendingGesture = null
        pendingGestures.clear()
        flipStartNanos = 0L
        Choreographer.getInstance().removeFrameCallback(this)
    }

    /** Turns one page toward [direction], or reports the boundary after the last page. */
    fun navigateBy(direction: Int) {
        navigationRequested?.invoke()
        // During a turn, a tap in the same direction completes it and a tap in the other direction
        // reverts it.
        turnDirection.takeIf { it != 0 }?.let { return startAnimation(direction == it) }
        if (beginTurn(direction, 0.0)) startAnimation(true) else if (direction > 0 && index == pages.lastIndex) boundary?.invoke()
    }

    /** Shows page [newIndex] immediately, dropping any turn in progress. */
    fun jumpTo(newIndex: Int) {
        navigationRequested?.invoke()
        turnStarted?.invoke()
        // The base caches are kept; they stay valid as long as the page rectangle and the view
        // size do not change.
        stopAnimation()
        turnDirection = 0
        meshView.alpha = 0f
        index = newIndex
        invalidate()
        changed?.invoke()
    }

    fun setSpacing(gutter: ReaderSpacing) {
        if (spacing != gutter) {
            turnStarted?.invoke()
            stopAnimation()
            turnDirection = 0
            meshView.alpha = 0f
            spacing = gutter
            // The new spacing reaches pageRect in onLayout, which also drops the caches.
            requestLayout()
            invalidate()
            changed?.invoke()
        }
    }

    /** Renders the base layer of [surface] into a view-sized bitmap. */
    internal fun renderSurface(surface: PageCurlRenderer, drawShadow: Boolean): Bitmap {
        // Requires a laid-out view, because createBitmap rejects a zero size; drawPages and
        // prepareBitmaps check for this before calling.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(density, density)
        // The base layer is the shadow under the spread and the cover behind it.
        surface.drawShadow(canvas, drawShadow)
        return bitmap
    }

    /** Switches to another document and palette, dropping the cached bitmaps. */
    fun updateDocument(style: CoverStyle, palette: PaperPalette) {
        cachedPage = null
        cachedPageSwap = null
        this.palette = palette
        meshView.paperColor = palette.face
        document = style
        // Clearing the cover lets loadCover render it for the new style; paperBitmap is only ever
        // set here.
        backgroundBitmap = null
        bindingBitmap = PaperRenderer.createPaletteBitmap(palette)
        paperBitmap = A5PageRenderer.renderBlankPage(paperStyle, palette)
        requestLayout()
        invalidate()
    }

    /** A drag that started while a turn was still animating. */
    class PendingDrag(var dx: Float, var time: Long, var speed: Double, val originX: Float, val originY: Float) {
        var released: Boolean? = null
    }

    private companion object {
        /** Height of the mesh margin above and below the sheet, as a fraction of the sheet height. */
        const val TURN_EXTENSION_RATIO = 0.18f

        /** Pointer samples older than this no longer count toward the release velocity. */
        const val RECENT_POINTER_EVENT_MS = 90L

        /** Angular frequency of the critically damped settle spring. */
        const val TURN_ANIMATION_FREQUENCY = 11.666666666666668

        /** Longest takeover curve when a new drag interrupts a turn. */
        const val TURN_ANIMATION_DURATION_SECONDS = 0.075

        /** Duration of the final settle curve once the spring is close to its target. */
        const val TRACKING_SETTLE_SECONDS = 0.12
    }
}
