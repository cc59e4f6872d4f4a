package app.notebook.ui

import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.work.impl.model.LayoutPolicy
import androidx.work.impl.model.StringProvider
import app.notebook.DiaryFileResolver
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import dev.obtafen.ui.A5PaperStyle
import dev.obtafen.ui.CoverPreviewShadow
import dev.obtafen.ui.CoverRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import notebook.Notebook
import notebook.NotebookDocument
import notebook.NotebookEntry
import notebook.PageMetrics
import notebook.PageSelection
import notebook.ReadingAnchor
import notebook.ReadingNoticeRepository
import notebook.input.FlingTracker
import notebook.media.AudioPlayer
import java.text.DateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

internal class StreamingReaderView(
    private val activity: NotebookActivity,
) : FrameLayout(activity) {
    private var awaitingLoad = false
    private var pageSource: PageSource? = null
    private var coverAnimating = false
    private var activeSelection: PageSelection? = null
    private var reloadPending = false
    private var loadJob: Job? = null
    private var pendingPages: List<BookPage>? = null
    private var lastEntryId: String? = null
    private var moreToLoad = false
    private var advancePending = false
    private var loadSummary: LoadSummary? = null
    private var coverImage: ImageView? = null
    private var pendingFlip: PendingFlip? = null
    private var loadRequested = false
    private var flipCount = 0
    private var pendingIndex: Int? = null
    private var nextCallback: Job? = null
    private var renderJob: Job? = null
    private var swipeJob: Job? = null
    private var disposed = false
    private var isDraggingFlag = false
    private var activeCover: CoverOverlay? = null
    private var activeFlip: PageFlipAnimation? = null
    private var pendingLayoutSize: Pair<*, *>? = null
    private var coverBounds: Pair<*, *>? = null

    private lateinit var notebook: Notebook
    private val book: NotebookDocument
    private val dataSource: DiaryFileResolver
    private val coverRenderer: CoverRenderer
    private val loader: StringProvider
    private val scope: CoroutineScope
    private val pageMetrics: PageMetrics
    private val pageController: PageController
    private val hasCover: Boolean
    private val audioPlayer: AudioPlayer
    private val layoutPolicy: LayoutPolicy
    private val horizontalFling: FlingTracker
    private val verticalFling: FlingTracker
    private val pageTurner: PageTurner
    private val readerLayout: ReaderLayout
    private val layoutRunnable: LayoutRunnable
    private var canSwipe = false
    private var coverShown = false

    private val coverHint2 = ImageView(context)
    private val coverShadow = CoverPreviewShadow(context)
    private val coverHint = TextView(context)
    private val topBar = FrameLayout(context)
    private val bottomBar = FrameLayout(context)
    private val pageView = PageFlipView(context)
    private val bottomBar2 = LinearLayout(context)
    private val paperStyle: A5PaperStyle
    private val bottomLabel = TextView(context)
    private val contentTextView = TextView(context)

    private var loadedEntries: List<NotebookEntry> = emptyList()
    private var pages: List<BookPage> = emptyList()
    private var anchorPosition: ReadingAnchor? = null
    private val contentRepo: ReadingNoticeRepository

    // Entry id -> 1-based page number of the first page that shows it.
    private val entryIndex = LinkedHashMap<String, Int>()
    private var trailingPages: List<*> = emptyList<Any>()
    private val loadingSpinner = ProgressBar(context)
    private val snapAnimator: SnapAnimator
    private var layoutReady = false

    suspend fun applyLoadedPages(
        loadedPages: List<BookPage>,
        shownCount: Ref.IntRef,
        hasShownPages: Ref.BooleanRef,
        initialAnchor: ReadingAnchor?,
        lastAppliedAt: Ref.LongRef,
        entries: List<NotebookEntry>,
        source: PageSource,
        summary: LoadSummary,
        extraPages: List<*>,
        complete: Boolean,
    ) {
        var anchor = initialAnchor
        // An incremental call that brings no pages beyond those already shown does nothing.
        if (!complete && loadedPages.size == shownCount.element) return

        val targetEntryId = lastEntryId
        // Only pages past the shown count are searched, so this is true only when the target entry
        // arrives in this batch.
        val targetLoaded =
            targetEntryId != null &&
                loadedPages.asSequence().drop(shownCount.element).any { page ->
                    page.item.id == targetEntryId ||
                        page.source.blocks.any { block -> block.json.getString("entryID") == targetEntryId }
                }

        // Before anything is shown, wait until the page that should open first has arrived.
        if (!complete && !hasShownPages.element) {
            if (targetEntryId != null) {
                if (!targetLoaded) return
            } else if (anchor != null) {
                if (loadedPages.none { PageLocator.containsAnchor(it, anchor) }) return
            }
        }

        val now = SystemClock.elapsedRealtime()
        // Throttle small incremental updates.
        if (!complete && hasShownPages.element && activeCover == null && !targetLoaded &&
            loadedPages.size - shownCount.element < 4 && now - lastAppliedAt.element < 120L
        ) {
            return
        }
        // While a flip or drag is running, incremental batches of fewer than 24 new pages are
        // dropped. A later call with more pages or the final call applies them.
        if (!complete && (pageView.isAnimating() || activeFlip != null || isDraggingFlag) &&
            loadedPages.size - shownCount.element < 24
        ) {
            return
        }

        // Polls every 16 ms until layout is ready and no flip, animation or drag is running, so
        // the page list is never swapped under a moving page.
        while (!(layoutReady && !pageView.isAnimating() && activeFlip == null && !isDraggingFlag)) {
            delay(16L)
        }
        val laidOut = loadedPages.toList()
        if (activeCover == null) {
            val startIndex =
                if (hasShownPages.element) pageView.index else PageLocator.indexOfAnchor(laidOut, anchor)
            PageLocator.preparePages(laidOut, startIndex)
        }

        // The previous layout job is cancelled and awaited. A flip may have started during that
        // wait, so the state is checked again before going on.
        loadJob?.cancelAndJoin()
        if (!complete && (pageView.isAnimating() || activeFlip != null || isDraggingFlag)) return

        while (!(layoutReady && !pageView.isAnimating() && activeFlip == null && !isDraggingFlag)) {
            delay(16L)
        }
        // Stops here if this coroutine was cancelled during either wait, before any state is
        // changed.
        coroutineContext.ensureActive()

        // The old source is released only on the first apply, and only after the new source is
        // installed further down.
        val previousSource = if (!hasShownPages.element) pageSource else null
        loadedEntries = entries.toList()
        pageSource = source
        activeSelection = null
        pendingFlip = null
        loadSummary = if (complete) summary else null
        moreToLoad = !complete
        if (complete) {
            trailingPages =
                if (summary.reachedEnd() && source.pendingBlocks.isEmpty()) extraPages.toList() else emptyList<Any>()
        }

        if (activeCover != null) {
            // With a cover active, the entry index is extended from the previous page count
            // instead of being rebuilt.
            val offset = if (hasShownPages.element) pages.size else 0
            pages = laidOut
            pendingPages = laidOut
            awaitingLoad = false
            rebuildEntryIndex(offset)
        } else if (hasShownPages.element && awaitingLoad) {
            // Append to the pages already on screen without a new layout.
            val offset = pages.size
            pages = laidOut
            // Appending must not shrink the list the page view already holds.
            check(!pageView.isAnimating() && laidOut.size >= pageView.pages.size)
            pageView.pages = laidOut
            pageView.invalidate()
            updatePageIndicator()
            rebuildEntryIndex(offset)
        } else {
            // A pending target entry takes precedence over the saved reading position.
            val entryId = lastEntryId
            if (entryId != null) {
                anchor = ReadingAnchor(entryId, 0, 0)
            } else if (hasShownPages.element) {
                anchor = anchorPosition
            }
            anchorPosition = anchor
            pendingPages = laidOut
            awaitingLoad = false
            layoutPages()
        }

        hasShownPages.element = true
        // Recorded so the next call only treats pages beyond this count as new.
        shownCount.element = laidOut.size
        lastAppliedAt.element = now
        previousSource?.release()
        hideLoading()
        if (lastEntryId != null && !complete) {
            scheduleRender()
        }
        // A pending advance turns one page if one exists. At the end of a complete load it shows
        // the last-page hint instead. Otherwise it waits for more pages.
        if (advancePending && pageView.index < pages.lastIndex) {
            advancePending = false
            pageView.turnPages(1)
        } else if (advancePending && complete) {
            advancePending = false
            showLastPageHint()
        } else if (advancePending) {
            scheduleRender()
        }
        scheduleAutoFlip()
    }

    private fun restartLoadIfIdle() {
        if (!disposed && isAttachedToWindow && !coverAnimating) {
            restartLoad()
        }
    }

    private fun measureExactly(
        view: View,
        width: Int,
        height: Int
    ) {
        // Negative sizes are clamped to 0 before building exact specs.
        view.measure(
            MeasureSpec.makeMeasureSpec(width.coerceAtLeast(0), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height.coerceAtLeast(0), MeasureSpec.EXACTLY)
        )
    }

    fun restartLoad() {
        // While the cover animates, the reload is only flagged and not started.
        if (coverAnimating) {
            reloadPending = true
            return
        }
        contentRepo.generation++
        contentRepo.pendingJob?.cancel()
        contentRepo.pendingJob = null
        contentRepo.resultReady = false
        cancelSwipe()
        snapAnimator.cancel()
        // The previous job is cancelled but not awaited here. It is handed to the new cycle
        // instead.
        val previousJob = renderJob
        previousJob?.cancel()
        // Each restart gets a new id.
        val flipId = ++flipCount
        loadRequested = true
        scheduleRender()
        renderJob = scope.launch { loadCoverCycle(previousJob, flipId) }
    }

    fun jumpToTargetEntry(allowMissingWarning: Boolean): Boolean {
        val pendingEntryId = lastEntryId
        if (pendingEntryId != null && !awaitingLoad && pendingPages != null && activeCover == null) {
            anchorPosition = ReadingAnchor(pendingEntryId, 0, 0)
            layoutPages()
        }

        // Returns true when there is no target or it was handled. It returns false while the
        // target is not yet indexed or pages are still laid out.
        val entryId = lastEntryId ?: return true
        val targetPage = entryIndex[entryId]
        if (targetPage != null) {
            if (awaitingLoad) {
                lastEntryId = null
                hideLoading()
                setMediaPlaybackActive(true)
                // The entry index is 1-based, so page 3 maps to index 2.
                if (coverShown) requestPage(targetPage - 1) else pageView.jumpToPage(targetPage - 1)
                return true
            }
        } else if (allowMissingWarning) {
            lastEntryId = null
            setMediaPlaybackActive(true)
            showStorageError(IllegalStateException(loader.get("diaryReadingUnavailable")))
            return true
        }

        return false
    }

    fun saveState(): Bundle =
        Bundle().apply {
            // With no anchor the bundle stays empty.
            anchorPosition?.let {
                putString("ENTRY", it.entryId)
                putInt("BLOCK", it.blockIndex)
                putInt("OFFSET", it.utf16Offset)
            }
        }

    fun scheduleAutoFlip() {
        cancelSwipe()
        if (!canFlip()) {
            return
        }
        swipeJob = scope.launch { runAutoFlip() }
    }

    fun scheduleRender() {
        // No delayed spinner is scheduled unless a load was requested and something is actually
        // being waited for.
        if (!loadRequested || awaitingLoad && !advancePending && lastEntryId == null ||
            coverShown && pendingIndex == null && lastEntryId == null
        ) {
            return
        }
        // Restarting cancels the earlier delayed callback, so only one is pending.
        nextCallback?.cancel()
        nextCallback = scope.launch { showSpinnerAfterDelay() }
    }

    fun startCoverOpen() {
        // Runs only once per open. Setting canSwipe blocks repeated calls, and it needs a laid-out
        // page view and known cover bounds.
        if (coverShown || canSwipe || !awaitingLoad || pageView.height == 0 || coverBounds == null) return
        canSwipe = true
        coverImage?.let(::removeView)
        coverImage = null
        showCurrentPage()?.let { flip ->
            activeFlip = flip
            snapAnimator.cancel()
            flip.setProgress(0.0)
            flip.animateTo(1.0, FlipListener(this, flip, 0))
        }
    }

    fun hideLoading() {
        nextCallback?.cancel()
        nextCallback = null
        loadingSpinner.visibility = GONE
    }

    fun recycle() {
        removeCallbacks(layoutRunnable)
        pendingLayoutSize = null
        clearPendingSnap()
        cancelSwipe()
        loadJob?.cancel()
        snapAnimator.cancel()
        contentRepo.clear()
        layoutPolicy.clear()
        trailingPages = emptyList<Any>()
        pageView.stopAnimation()
        pageView.resetPages()
        pageView.gestures.reset()
        pageView.dragState = null
        pageView.invalidate()
        // The cache is cleared under its list's monitor, and its version is bumped in the same
        // block.
        pages.firstOrNull()?.cache?.let { cache ->
            synchronized(cache.items) {
                cache.items.clear()
                cache.version++
            }
        }
        pageSource?.let { source ->
            synchronized(source.renderCache) {
                source.renderCache.clear()
            }
        }
        coverRenderer.release()
    }

    fun updateDateLabel(itemCount: Int, start: Long?, end: Long?) {
        val format =
            DateFormat.getDateInstance(
                DateFormat.MEDIUM,
                Locale.forLanguageTag((loader.config as LanguageSettings).languageTag)
            )
        val dateRange =
            if (start != null && end != null) {
                "\n" + format.format(Date(start)) + " \u2013 " + format.format(Date(end))
            } else {
                ""
            }
        val text = loader.plural(itemCount, "entries") + dateRange
        val label = SpannableString(text)
        // The date range on the second line is drawn slightly smaller.
        val secondLineStart = text.indexOf('\n') + 1
        if (secondLineStart > 0) {
            // 12/13: for example, 13sp text becomes 12sp.
            label.setSpan(RelativeSizeSpan(0.9230769f), secondLineStart, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        coverHint.text = label
    }

    fun showDateRange(journal: List<NotebookEntry>) {
        // An empty list gives null bounds, so only the count line is shown.
        updateDateLabel(
            journal.size,
            journal.minOfOrNull { it.date },
            journal.maxOfOrNull { it.date }
        )
    }

    fun rebuildEntryIndex(offset: Int) {
        // Only a full rebuild (offset 0) clears the index. Otherwise only the new pages are
        // scanned.
        if (offset == 0) entryIndex.clear()
        val startIndex = LinkedHashMap<String, Int>()
        for (i in offset until pages.size) {
            // A page maps its own item and every entry its blocks reference. The first page an
            // entry appears on wins. For example, with offset 5 the page at index 5 is recorded as
            // 6.
            listOf(pages[i].item.id)
                .plus(pages[i].source.blocks.map { block -> block.json.getString("entryID") })
                .distinct()
                .forEach { entryId ->
                    if (!entryIndex.containsKey(entryId)) {
                        entryIndex[entryId] = i + 1
                        // Holds only the entries first seen in this pass.
                        startIndex[entryId] = i + 1
                    }
                }
        }
        activeCover?.applyStoredCoverIfAny(startIndex, offset == 0)
        jumpToTargetEntry(false)
    }

    fun updateControls() {
        topBar.getChildAt(0).contentDescription =
            loader.get(if (!coverShown && hasCover) "backToCover" else "backToShelf")
        for (view in listOf(coverHint2, coverHint)) {
            view.visibility = if (coverShown) VISIBLE else GONE
        }
        // While a flip animation is active, the shadow's visibility and alpha are left to it.
        activeFlip
            ?: run {
                coverShadow.visibility = if (coverShown) VISIBLE else GONE
                coverShadow.alpha = if (coverShown && !coverAnimating) 1f else 0f
            }
        pageView.alpha = if (coverShown) 0f else 1f
        pageView.isEnabled = !coverShown
        bottomBar.visibility = GONE
        bottomLabel.visibility = if (!coverShown && pages.isEmpty()) VISIBLE else GONE
        contentTextView.visibility = GONE
    }

}
