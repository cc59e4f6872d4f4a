package app.notebook.ui

import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.work.impl.model.l_2
import androidx.work.impl.model.x_2
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import dev.obtafen.ui.A5PaperStyle
import dev.obtafen.ui.CoverPreviewShadow
import dev.obtafen.ui.CoverRenderer
import events.EventChannel
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import media.ResourceLoader
import motion.PageAnimation
import notes.EntryContent
import notes.EntryStore
import notebook.Notebook
import notebook.NotebookCache
import notes.NotebookStore
import notes.PageSelection
import notebook.ReadingNoticeRepository
import notes.ReadingPosition
import prefs.ReaderPreferences

class CheckpointReaderView : FrameLayout {
    companion object {
        @JvmField
        val DEFAULT_OFFSET: Int
    }

    var awaitingLoad: Boolean
    var scrollState: PageResources?
    var pendingSelection: PageSelection?
    var initialized: Boolean
    var previewJob: Job?
    var layouts: List<*>
    var needsRebind: Boolean
    var currentKey: NotebookIndexKey?
    var coverImage: ImageView
    var pendingJump: PageJump?
    var swipeTracker: SwipeTracker?
    var isFlipping: Boolean
    var isScrolling: Boolean
    var downX: Float
    var downY: Float
    var isTracking: Boolean
    var transition: PageTransition?
    var overlay: PageOverlay?
    var pendingOpen: Boolean
    var pendingClose: Boolean
    var activeGesture: PageGesture?
    var visibleRange: Pair<*, *>?
    var coverJob: Job?
    var coverBitmap: Bitmap?
    val activity: NotebookActivity
    var notebook: Notebook
    val noticeRepository: ReadingNoticeRepository
    val resourceLoader: ResourceLoader
    val coverRenderer: CoverRenderer
    val callbacks: l_2
    val notebookStore: NotebookStore
    val pageAdapter: PageAdapter
    val readOnly: Boolean
    val eventChannel: EventChannel
    val pool: x_2
    val openAnimation: PageAnimation
    val closeAnimation: PageAnimation
    val pageMeasurer: PageMeasurer
    val preferences: ReaderPreferences
    val thumbnailCache: ThumbnailCache
    val pageCache: PageCache
    var released: Boolean
    val previewShadow: CoverPreviewShadow
    val titleView: TextView
    val flipAnimator: FlipAnimator
    val pageContainer: LinearLayout
    val paperStyle: A5PaperStyle
    val pageStrip: PageStrip
    val dateView: TextView
    val countView: TextView
    var pages: List<EntryContent>
    var laidOutPages: List<LaidOutPage>
    var readingPosition: ReadingPosition?
    val entryStore: EntryStore
    var checkpoints: List<LayoutCheckpoint>
    val loadListener: LoadListener
    var isReady: Boolean
    var notifyWhenReady: Boolean

    /**
     * Loads the pages of the notebook entries and lays them out.
     */
    suspend fun loadPages(repository: ReadingNoticeRepository, config: NotebookCache) {
        val index = entryStore.loadIndex()
        val entries = index.entries()
        val key = NotebookIndexKey(
            notebook.getId(),
            entries,
            config,
            notebook.theme.styleKey,
            paperStyle
        )
        val total = entries.size
        // These are null when there are no entries.
        val earliestDate = entries.minOfOrNull { it.date }
        val lastDate = entries.maxOfOrNull { it.date }
        updateDateLabel(total, earliestDate, lastDate)
        // Nothing changed and no page needs resources: keep the current layout.
        if (key.isComplete() && currentKey == key && awaitingLoad &&
            scrollState?.getSummaries()?.isEmpty() == true &&
            !pages.any { page -> page.blocks.any { it.hasResource() } }
        ) {
            needsRebind = false
            // The unchanged layout is shown from page 0.
            goToPage(0)
            showCurrentPage()
            if (!released && notifyWhenReady) {
                loadListener.onPagesReady()
            }
            return
        }
        val loaded = pool.y(key)
        if (loaded != null) {
            val cachedResources = PageResources(activity)
            // Set only once scrollState owns cachedResources. Until then, the finally block
            // releases them, including on cancellation or failure.
            var swapped = false
            try {
                cachedResources.load(loaded.pages, resourceLoader)
                // The cached layout is used only when every cached resource loads to the same
                // value and nothing is reported. Otherwise it falls through to a full layout.
                if (cachedResources.loaded == loaded.resources() && cachedResources.getSummaries().isEmpty()) {
                    val style = coverRenderer.styles.resolve(notebook.theme.styleKey)
                    val finished = loaded.isFinished()
                    val cachedLayouts = PageLayouter.paginateCached(
                        loaded.pages,
                        loaded.pageBreaks(),
                        style,
                        LayoutState(),
                        CachedPageResolver(finished, cachedResources)
                    )
                    val pageIndex = PageLayouter.findPageIndex(cachedLayouts, readingPosition)
                    PageLayouter.preload(cachedLayouts, pageIndex)
                    // Wait until the view is idle before replacing its pages.
                    while (!(isReady && !flipAnimator.isRunning() && activeGesture == null && !isScrolling)) {
                        delay(16L)
                    }
                    coroutineContext.ensureActive()
                    previewJob?.cancelAndJoin()
                    // The idle check is repeated because cancelAndJoin suspends, and a flip,
                    // gesture or scroll may start meanwhile. The pages must never be swapped under
                    // a running animation.
                    while (!(isReady && !flipAnimator.isRunning() && activeGesture == null && !isScrolling)) {
                        delay(16L)
                    }
                    // A cancellation that arrives while waiting must stop the load before any
                    // field is replaced.
                    coroutineContext.ensureActive()
                    for (page in loaded.pages) {
                        entryStore.register(page)
                    }
                    val previous = scrollState
                    pages = loaded.pages
                    scrollState = cachedResources
                    swapped = true
                    pendingSelection = null
                    pendingJump = null
                    currentKey = key
                    checkpoints = emptyList()
                    layouts = cachedLayouts
                    awaitingLoad = false
                    needsRebind = false
                    resetState()
                    // The old resources are released only after scrollState points to the new
                    // ones, so the view never holds released resources.
                    previous?.release()
                    showCurrentPage()
                    return
                }
            } finally {
                if (!swapped) {
                    cachedResources.release()
                }
            }
        }

        // Count the leading entries that are unchanged since the last load.
        val previousKey = currentKey
        var reused = 0
        if (key.isComplete() && previousKey != null && previousKey.isComplete() &&
            previousKey.isPrefixOf(key) && awaitingLoad &&
            scrollState?.getSummaries()?.isEmpty() == true
        ) {
            val previousEntries = previousKey.entries
            if (previousEntries.size == pages.size &&
                pages.indices.all { pages[it].id == previousEntries[it].id }
            ) {
                // Counts the identical leading entries. This runs only when the shown pages still
                // match the previous key's entries one for one. If they don't match, reused stays
                // 0.
                while (reused < minOf(previousEntries.size, entries.size) &&
                    previousEntries[reused] == entries[reused]
                ) {
                    reused++
                }
            }
        }
        // Resume from the newest checkpoint that is still covered by the unchanged entries.
        val checkpoint = checkpoints.lastOrNull {
            // A checkpoint is usable only if it covers no more entries than were reused and no
            // more pages than are laid out. For example, with reused = 5 and checkpoints at 2, 4
            // and 6 entries, the one at 4 is chosen.
            it.entryCount <= reused && it.snapshot.pageCount <= laidOutPages.size
        }
        val restored: PageRenderer? = if (checkpoint == null) {
            null
        } else {
            val restoredResources = PageResources(activity)
            var restoredRenderer: PageRenderer? = null
            try {
                restoredRenderer = PageRenderer(activity, resourceLoader, config, restoredResources, checkpoint.snapshot)
                val prefix = pages.take(checkpoint.entryCount)
                for (page in prefix) {
                    if (page.blocks.any { it.hasResource() }) {
                        while (!isReady) {
                            delay(50L)
                        }
                        restoredResources.load(listOf(page), resourceLoader)
                    }
                }
                val names = prefix.flatMap { it.blocks }
                    .filter { it.hasResource() }
                    .mapNotNull { it.resourceKey() }
                    .toSet()
                // The checkpoint is only usable when its resources match the shown ones.
                val reusable = restoredResources.getSummaries().isEmpty() &&
                    names.all { restoredResources.loaded[it] == scrollState?.loaded?.get(it) }
                if (reusable) {
                    restoredRenderer
                } else {
                    restoredRenderer?.close()
                    restoredResources.release()
                    null
                }
            } catch (e: Exception) {
                restoredRenderer?.close()
                restoredResources.release()
                // Cancellation is rethrown so the coroutine stops. Any other exception discards
                // the checkpoint and falls back to a fresh render from entry 0.
                if (e is CancellationException) {
                    throw e
                }
                null
            } catch (e: Throwable) {
                restoredRenderer?.close()
                restoredResources.release()
                // Errors are rethrown after the renderer and resources are freed.
                throw e
            }
        }
        val renderer = restored ?: PageRenderer(activity, resourceLoader, config)
        val resources = renderer.resources()
        val start = if (restored != null) checkNotNull(checkpoint).entryCount else 0
        val keptCheckpoints: MutableList<LayoutCheckpoint> = if (restored != null) {
            // Later checkpoints describe entries that will be laid out again, so they are dropped.
            checkpoints.filter { it.entryCount <= start }.toMutableList()
        } else {
            ArrayList()
        }
        val cachedContents = pool.D(key)
        val layoutState = LayoutState()
        val kept = pages.take(start).toMutableList()
        val keptById = kept.associateBy { it.id }.toMutableMap()
        val snapshotPageCount = if (restored != null) checkNotNull(checkpoint).snapshot.pageCount else 0
        // Only the pages produced up to the checkpoint snapshot are kept as layout sources.
        val sources = laidOutPages.take(snapshotPageCount).map { it.source() }
        val laidOut = PageLayouter.paginate(
            keptById,
            sources,
            coverRenderer.styles.resolve(notebook.theme.styleKey),
            layoutState,
            PageResolver(resources, 0)
        ).toMutableList()
        val position = readingPosition
        val style = coverRenderer.styles.resolve(notebook.theme.styleKey)
        // The finally block releases resources only while this is still false.
        val handedOff = Ref.BooleanRef()
        val publishedCount = Ref.IntRef()
        val lastPublish = Ref.LongRef()
        try {
            if (laidOut.isNotEmpty()) {
                publishLayout(laidOut, publishedCount, this, handedOff, position, lastPublish, kept, resources, key, keptCheckpoints, false)
            }
            for (i in start until entries.size) {
                val entry = entries[i]
                coroutineContext.ensureActive()
                while (!isReady) {
                    delay(50L)
                }
                // Prefers the pool's cached content and hits the repository only for entries it
                // lacks.
                val content = cachedContents[entry.id] ?: repository.loadContent(entry.id)
                entryStore.register(content)
                kept.add(content)
                keptById[content.id] = content
                // Rendering runs on Dispatchers.Default to keep it off the main thread.
                val rendered = withContext(Dispatchers.Default) { renderer.render(content) }
                laidOut.addAll(PageLayouter.paginate(keptById, rendered, style, layoutState, PageResolver(resources, 1)))
                if (key.isComplete()) {
                    // i + 1 is the number of entries rendered so far. After entries[0], the
                    // checkpoint records 1.
                    val saved = renderer.checkpoint(i + 1)
                    if (saved != null) {
                        keptCheckpoints.add(saved)
                        // Keep at most 128 checkpoints and 2 MiB of snapshots.
                        while (keptCheckpoints.size > 128 ||
                            keptCheckpoints.sumOf { it.snapshot.byteSize().toLong() } > 2097152L
                        ) {
                            // The oldest checkpoints are dropped first. The sum is recomputed
                            // after each removal.
                            keptCheckpoints.removeAt(0)
                        }
                    }
                }
                publishLayout(laidOut, publishedCount, this, handedOff, position, lastPublish, kept, resources, key, keptCheckpoints, false)
                // Lets other coroutines, such as input and animation, run between entries.
                yield()
            }
            val rest = withContext(Dispatchers.Default) { renderer.finish() }
            laidOut.addAll(PageLayouter.paginate(keptById, rest, style, layoutState, PageResolver(resources, 2)))
            // The final publish passes true after the renderer's remaining output is added.
            publishLayout(laidOut, publishedCount, this, handedOff, position, lastPublish, kept, resources, key, keptCheckpoints, true)
            if (resources.getSummaries().isEmpty()) {
                // The layout is stored in the pool only when the resources report nothing.
                pool.z(key, kept, resources.loaded, laidOut)
            }
            if (resources.getSummaries().isNotEmpty()) {
                callbacks.y().a().invoke(resources.getSummaries().first())
            }
        } finally {
            // The renderer is always closed, even when its resources were handed off.
            renderer.close()
            if (!handedOff.element) {
                resources.release()
            }
        }
    }
}
