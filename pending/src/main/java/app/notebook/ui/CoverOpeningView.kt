package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.work.impl.model.l_2
import callbacks.ActionCallback
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import notebook.MediaMetadata
import dev.obtafen.ui.A5PaperStyle
import dev.obtafen.ui.CoverPreviewShadow
import dev.obtafen.ui.CoverRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import notebook.Element
import notebook.Notebook
import notebook.NotebookDocument
import notebook.ReadingAnchor
import app.notebook.DiaryFileResolver

// Shows a notebook's cover and opens it into the notebook's pages.
class CoverOpeningView internal constructor(
    context: NotebookActivity,
    var book: Notebook,
    val dataSource: DiaryFileResolver,
    val coverRenderer: CoverRenderer,
    val workModel: l_2,
    val controller: NotebookController,
    val canAnimateOpening: Boolean,
    val firstCallback: ActionCallback,
    val secondCallback: ActionCallback,
    val store: NotebookStore,
) : FrameLayout(
    context,
) {
    val activity = context
    /**
     * A SupervisorJob keeps one failed child from cancelling the others. Main.immediate runs a
     * launch at once when already on the main thread.
     */
    val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate
    )
    val coverSettledTask = NotebookTask(this, 2)
    val coverImage = ImageView(context)
    val coverShadow = CoverPreviewShadow(context)
    val coverTitle = TextView(context)
    val coverOverlay = FrameLayout(context)
    val loadingOverlay = FrameLayout(context)
    val pageView = BookPageView(context)
    val navigationBar = LinearLayout(context)
    val paperStyle = A5PaperStyle()
    val contentTextView = TextView(context)
    val bottomLabel = TextView(context)
    val videoController = NotebookVideoController(context)

    var pagesOpened = false
    var activeLoader: StringProvider? = null
    var coverTransitioning = false
    var coverInfo: NotebookDocument? = null
    var restorePending = false
    var renderJob: Job? = null
    var pendingPages: List<PageItem>? = null
    var initialPages: ArrayList<*>? = null
    var initialLoadStarted = false
    var focusEntryId: String? = null
    var closing = false
    var pageLoadInFlight = false
    var loadGeneration = 0
    var pendingJumpIndex: Int? = null
    var exitJob: Job? = null
    var advancePending = false
    var coverAnimating = false
    var openingAnimation: OpeningAnimation? = null
    var mediaSuppressed = false
    var openingPageView: PageFlipView2? = null
    var cachedOpening: Pair<OpeningKey, PageFlipView2>? = null
    var loadJob: Job? = null
    var coverLoadingJob: Job? = null
    var openingBitmaps: Pair<Bitmap, Bitmap>? = null
    var backgroundBitmap: Bitmap? = null
    var paperReady = false
    var coverShown = false
    var pageList: List<Element> = emptyList()
    var pages: List<PageItem> = emptyList()
    var readingAnchor: ReadingAnchor? = null
    var isReady = false
    var playbackActive = false

    fun addOpeningView(): PageFlipView2? {
        val view = createPageView(pageView.index) ?: return null
        coverShadow.visibility = View.GONE
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The view is laid out at once so it can draw before the next layout pass.
        view.layout(0, 0, width, height)
        return view
    }

    fun setCoverTransitionProgress(progress: Float?) {
        coverTransitioning = progress != null
        coverImage.alpha = if (coverTransitioning) 0f else 1f
        coverShadow.alpha = if (coverShown && !coverTransitioning) 1f else 0f
        // The overlay only fades in during the second half of the transition.
        val overlayAlpha = if (progress != null) (progress * 2 - 1).coerceIn(0f, 1f) else 1f
        // With progress 0.5 or less the alpha is 0; 0.75 gives 0.5, and 1 gives 1. A null progress
        // means no transition, so it is fully shown.
        coverOverlay.alpha = overlayAlpha
        coverTitle.alpha = overlayAlpha
        isReady = (playbackActive || openingAnimation != null || focusEntryId != null) && !coverTransitioning
        // A restore is held back until the transition ends.
        if (!coverTransitioning && restorePending) {
            restorePending = false
            post(NotebookTask(this, 4))
        }
        if (!coverTransitioning && coverShown) {
            // Removing it first keeps at most one settled task queued.
            removeCallbacks(coverSettledTask)
            post(coverSettledTask)
        }
    }

    fun setMediaPlaybackActive(go: Boolean) {
        // This uses the raw argument, so mediaSuppressed does not affect readiness here.
        isReady = (go || openingAnimation != null || focusEntryId != null) && !coverTransitioning

        if (!go) {
            advancePending = false
            clearPendingSnap()
            pageView.stopMediaPlayback()
            renderJob?.cancel()
        }

        playbackActive = go && !mediaSuppressed
        val autoPlay = playbackActive && !coverShown
        videoController.autoPlay = autoPlay
        if (autoPlay) {
            videoController.startIfVisible()
        } else {
            videoController.pause()
        }

        if (playbackActive) {
            scheduleLayout()
        } else {
            cancelSwipe()
        }
        // The first activation starts the initial load once, and only when initial pages were
        // supplied.
        if (go && initialPages != null && !initialLoadStarted) {
            initialLoadStarted = true
            restartLoad()
        }
    }

    fun requestPage(index: Int) {
        // Only one jump can be queued; requests arriving while the cover is hidden or moving are
        // dropped.
        if (!coverShown || coverTransitioning || pendingJumpIndex != null) return

        // A negative index keeps the current reading anchor.
        if (index >= 0) readingAnchor = null
        pendingJumpIndex = index
        val opened = pagesOpened
        if (!opened && pendingPages != null) {
            // layoutPages ends by jumping to pendingJumpIndex because the cover is shown here.
            layoutPages()
            return
        }
        if (opened) {
            goToPage(index)
            return
        }
        if (!pageLoadInFlight) restartLoad()
        scheduleRender()
    }

    suspend fun awaitAndFinish() {
        setMediaPlaybackActive(false)
        // Incremented before the jobs are cancelled, so the generation changes before any of the
        // awaited work finishes.
        loadGeneration++
        exitJob?.cancelAndJoin()
        // Both jobs are joined before the flags are reset, so no cancelled job still runs after
        // the state is cleared.
        renderJob?.cancelAndJoin()
        pageLoadInFlight = false
        closing = false
        hideLoading()
    }

    fun loadCurrentPages() {
        if (pages.isEmpty()) return

        val spread = pages[pageView.index].source
        videoController.stopPlayback()
        // Played ids survive while the same spread stays current, so they are cleared only when
        // the spread changes.
        if (videoController.pageKey != spread.pageKey) {
            videoController.playedIds.clear()
            videoController.pageKey = spread.pageKey
        }
        val playbackEntries =
            spread.elements.filter { entry -> entry.kind == "media" && entry.media?.kind in listOf(MediaMetadata.Kind.VIDEO, MediaMetadata.Kind.LIVE) && entry.sourceRows == null }
        videoController.entries = playbackEntries
        videoController.startIfVisible()
        // The entries are primed but held paused while the cover or the opening view is up, or
        // playback is off.
        if (coverShown || openingPageView != null || !playbackActive) videoController.pause()

        updatePageIndicator()
        startPageJob(pageView.index)
        scheduleLayout()
        // The reading anchor is only recorded once the pages are open, never while the cover is
        // shown.
        if (coverShown) return

        readingAnchor = pages[pageView.index].source.readAnchor()
        loadJob?.cancel()
        // The anchor is copied into a local so later changes to readingAnchor do not alter what
        // this save writes.
        val anchor = readingAnchor!!
        loadJob = scope.launch {
            saveReadingAnchor(anchor)
        }
    }

    fun createPageView(flip: Int): PageFlipView2? {
        val opening = openingBitmaps ?: return null
        // No opening view exists until the pages are opened and the paper is measured.
        if (pageView.height <= 0 || pageView.paperWidth <= 0f || !pagesOpened) return null
        val clip = pageView.rightCoverRect
        val meshRect = RectF(clip).apply { offset(pageView.left.toFloat(), pageView.top.toFloat()) }
        if (!canAnimateOpening) return null

        val from = RectF(coverImage.left.toFloat(), coverImage.top.toFloat(), coverImage.right.toFloat(), coverImage.bottom.toFloat())
        // For the first page the page count is left out of the key.
        val count = if (flip == 0) 0 else pages.size
        val adjacent = pages.getOrNull(flip - 1)?.fullBitmap
        val key = OpeningKey(
            from,
            meshRect,
            flip,
            count,
            adjacent,
            book.cover.normalized(),
            paperStyle,
            book.pageOptions.paperId,
        )
        // Reuse the last opening view while its geometry and content are unchanged.
        cachedOpening?.let {
            // Only one opening view is cached, and it is reused when its key compares equal.
            if (it.first == key) return it.second
        }

        val hiddenViews = listOf<View>(coverOverlay, loadingOverlay, contentTextView, bottomLabel, navigationBar)
        val view = PageFlipView2(
            activity,
            pageView,
            hiddenViews,
            from,
            meshRect,
            opening.first,
            opening.second,
            pageView.renderPage(flip),
            pageView.openingLeftWidth,
            book.cover.normalized().isLightColorway(),
            canAnimateOpening,
            backgroundBitmap,
        )
        cachedOpening = Pair(key, view)
        return view
    }

    fun startPageJob(pageIndex: Int) {
        renderJob?.cancel()
        // The list is captured so the job keeps working on it even if pages is replaced.
        val currentPages = pages
        // The old job is cancelled even when not ready, so it never outlives a page change.
        if (!isReady) return

        renderJob = scope.launch {
            playPageMedia(currentPages, pageIndex)
        }
    }

    fun layoutPages() {
        val paperWidth = pageView.paperWidth
        if (openingAnimation != null || paperWidth <= 0f || pageView.height <= 0 || pagesOpened) return

        // Set before the checks so calls re-entering from the callbacks below stop at the guard.
        // Every bail-out resets it so a later call can retry.
        pagesOpened = true
        if (pendingPages == null && !coverShown && pages.isNotEmpty()) {
            readingAnchor = pages[pageView.index.coerceIn(pages.indices)].source.readAnchor()
        }
        val coverData = coverInfo
        val loaderRef = activeLoader
        // Pages need a loader and either prebuilt pages or cover data.
        if (loaderRef == null || (pendingPages == null && coverData == null)) {
            pagesOpened = false
            return
        }

        val preparedPages = try {
            pendingPages ?: A5PageRenderer.buildPages(
                pageList,
                coverData?.pages ?: throw IllegalArgumentException("Required value was null."),
                coverRenderer.catalog.findPaper(book.pageOptions.paperId),
                BitmapLruCache(),
                { index -> loaderRef.getString(index) },
            )
        } catch (error: Exception) {
            // Build failures, including missing cover pages, are reported here instead of being
            // thrown to the caller.
            pagesOpened = false
            showStorageError(error)
            return
        }
        pages = preparedPages
        pendingPages = null
        pageView.paperStyle = paperStyle

        val jumpIndex = A5PageRenderer.findPageIndex(pages, readingAnchor)
        contentTextView.isVisible = pages.isEmpty()
        loadingOverlay.isVisible = false
        val openedPages = pages
        if (pageView.openCover == null) {
            pageView.openCover = pageView.renderer.renderCover(pageView.cover, "open", null)
        }
        pageView.onOpenStarted?.invoke()
        pageView.resetFlip()
        pageView.pages = openedPages
        // Clamped into the list: with 10 pages, 12 becomes 9 and -1 becomes 0. An empty list
        // yields 0.
        pageView.pageIndex = jumpIndex.coerceIn(0, maxOf(0, openedPages.lastIndex))
        pageView.dragOffset = 0
        pageView.shade.alpha = 0f
        pageView.spreadLayout = A5PageRenderer.measureSpread(pageView.viewportSize, pageView.paperMetrics)
        pageView.requestLayout()
        pageView.invalidate()
        pageView.onPagesOpened?.invoke()
        rebuildEntryIndex(0)
        val pendingTarget = pendingJumpIndex
        // A jump requested while the cover was shown takes precedence over the default follow-up
        // task.
        if (coverShown && pendingTarget != null) {
            goToPage(pendingTarget)
            return
        }
        post(NotebookTask(this, 3))
    }
}
