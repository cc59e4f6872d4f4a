package app.notebook.ui

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.work.impl.model.CallbackHolder
import androidx.work.impl.model.LayoutCache
import callbacks.MediaLookup
import callbacks.PageCallback
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import dev.obtafen.ui.A5PaperStyle
import dev.obtafen.ui.CoverPreviewShadow
import dev.obtafen.ui.CoverRenderer
import app.notebook.DiaryFileResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import layout.LayoutConfig
import notebook.LayoutSettings
import notebook.Notebook
import notebook.NotebookDocument
import notebook.NotebookEntry
import notebook.NotebookRepository
import notebook.ReaderSettings
import notebook.ReadingAnchor
import notebook.TransitionController
import kotlin.coroutines.coroutineContext

class CurlReaderView(context: Context) : FrameLayout(context) {
    private var animated = true
    private var activeLoader: MediaCache? = null
    private var coverInfo: NotebookDocument? = null
    private var coverJob: Job? = null
    private var layoutPages: List<BitmapSource>? = null
    private var animateChanges = false
    private var selection: PageSelection? = null
    private var loadKey: NotebookKey? = null
    private var overlay: PageOverlay? = null
    private var coverAnimating = false
    private var isDragging = false
    private var dragStartY = 0f
    private var cachedBitmapSet: BitmapSet? = null
    private var awaitingLoad = false
    private var activeGesture: PageGesture? = null
    private var pendingPair: Pair<*, *>? = null
    private var pageRenderJob: Job? = null
    private val activity: NotebookActivity
    private lateinit var book: Notebook
    private val settings: ReaderSettings
    private val fileResolver: DiaryFileResolver
    private val coverRenderer: CoverRenderer
    private val callbackHolder: CallbackHolder
    private val repository: NotebookRepository
    private val layoutMetrics: LayoutMetrics
    private val isPreview: Boolean
    private val pageCallback: PageCallback
    private val layoutCache: LayoutCache
    private val layoutConfig: LayoutConfig
    private val curlRenderer: PageCurlRenderer
    private val touchHandler: TouchHandler
    private var coverShown = false
    private val coverShadow: CoverPreviewShadow
    private val pageView: PageFlipView
    private val paperStyle: A5PaperStyle
    private val indicator: PageIndicator
    private val contentTextView: TextView
    private var pages: List<NotebookEntry> = emptyList()
    private var pageList: List<BitmapSource> = emptyList()
    private var anchorPosition: ReadingAnchor? = null
    private val animator: TransitionController
    private val entryIndex = LinkedHashMap<Any, Any>()
    private var pendingPages: List<Any> = emptyList()
    private val flipHint: FlipHint
    private var isReady = false
    private var isFullyLaidOut = false

    private suspend fun reloadPages(
        newPages: List<NotebookEntry>,
        newLayoutSettings: LayoutSettings,
        preserveState: Boolean
    ) {
        val style = this.paperStyle
        val palette = this.coverRenderer.paletteSource.paletteFor(this.book.pageOptions.paperType)
        val key = NotebookKey(
            this.book.id,
            newPages,
            newLayoutSettings,
            this.book.pageOptions.paperType,
            style
        )

        // Only entries without media blocks may reuse the current layout as it is.
        val hasNoMedia = newPages.none { entry ->
            entry.blocks.any { block -> block.isMedia() }
        }

        // Fast path: same key, no media and a document already bound, so only the entries are
        // rebound and no loader is created or released.
        if (preserveState && hasNoMedia && key == this.loadKey && this.coverInfo != null) {
            this.animateChanges = false
            this.bindEntries(newPages)
            this.showPage(0)
            this.updateViews()
            if (!this.coverShown && this.isFullyLaidOut) {
                this.flipHint.show()
            }
            return
        }

        // The loader stays local until committed; the catch block releases it, so a failed or
        // cancelled reload never leaks it.
        val loader = MediaCache(this.activity, false)
        // Set once the loader belongs to the view; until then it is released on failure.
        var committed = false
        try {
            loader.load(newPages, this.fileResolver, false)

            // A cached layout is reused only when both the key and the loaded media map match.
            val cached = this.layoutCache.entry?.takeIf { it.key == key && it.media == loader.media }
            val document = if (cached != null) {
                cached.document
            } else {
                withContext(Dispatchers.Default) {
                    PageLayoutHelper.buildDocument(newPages, loader, newLayoutSettings)
                }
            }

            // Without media, every lookup returns null.
            val mediaLookup = if (hasNoMedia) MediaLookup { null } else MediaLookup { loader.media[it] }

            // Cached pages are stored only for entries without media, so entries with media are
            // always paginated again.
            val layout = cached?.pages ?: withContext(Dispatchers.Default) {
                PageLayoutHelper.paginate(newPages, document, style, palette, mediaLookup)
            }

            // Start at the last page that begins at or before the saved reading position.
            val startIndex = this.anchorPosition?.let { anchor ->
                layout.indexOfLast { page ->
                    page.content.anchor().entryId == anchor.entryId &&
                        (page.content.anchor().blockIndex < anchor.blockIndex ||
                            (page.content.anchor().blockIndex == anchor.blockIndex &&
                                page.content.anchor().offset <= anchor.offset))
                }.takeIf { it >= 0 }
            } ?: 0

            if (this.cachedBitmapSet == null) {
                PagePrefetcher.prefetch(layout, startIndex)
            }

            // The new layout is applied only while the page view is idle.
            while (!(this.isReady && !this.pageView.isAnimating() && this.activeGesture == null && !this.isDragging)) {
                delay(16L)
            }
            // cancelAndJoin suspends, so the page view may become busy again and the idle check
            // must be repeated.
            this.coverJob?.cancelAndJoin()
            while (!(this.isReady && !this.pageView.isAnimating() && this.activeGesture == null && !this.isDragging)) {
                delay(16L)
            }

            // A reload cancelled during the waits throws here, before any state changes. The
            // loader is then released by the catch block.
            coroutineContext.ensureActive()
            // The previous loader is released only after the new one is bound and the views are
            // updated.
            val previousLoader = this.activeLoader
            this.selection = null
            this.pendingPages = emptyList()
            this.pages = newPages
            this.coverInfo = document
            this.activeLoader = loader
            committed = true
            // Without preserveState the key is cleared, so the next reload cannot take the fast
            // path.
            this.loadKey = if (preserveState) key.snapshot() else null
            // Layouts with unresolved media are never cached.
            if (preserveState && loader.missing.isEmpty()) {
                this.layoutCache.entry = CachedLayout(
                    key.snapshot(),
                    loader.media.toMap(),
                    document,
                    if (hasNoMedia) layout else null
                )
            }
            if (preserveState) {
                this.bindEntries(newPages)
            }
            this.animateChanges = !preserveState
            // paperStyle may have changed while suspended, and pages built for the old style are
            // then discarded.
            this.layoutPages = if (style === this.paperStyle) layout else null
            this.animated = false
            this.updateViews()
            this.updateControls()
            previousLoader?.release()
            if (loader.missing.isNotEmpty()) {
                (this.callbackHolder.callbacks as NotebookCallbacks).onMissingMedia.invoke(loader.missing.toList())
            }
        } catch (e: Throwable) {
            // Once committed, the loader belongs to the view and is released by the next reload or
            // by resetState.
            if (!committed) {
                loader.release()
            }
            throw e
        }
    }

    /**
     * The reading anchor is taken from the current page before pageList is cleared. It is skipped
     * while the cover is shown.
     */
    private suspend fun resetState() {
        if (!this.coverShown) {
            val page = this.pageList.getOrNull(this.pageView.index)
            if (page != null) {
                this.anchorPosition = page.content.anchor()
            }
        }
        this.cancelPendingWork()
        this.animator.cancel()
        this.entryIndex.clear()
        this.layoutCache.clear()
        this.loadKey = null
        this.layoutPages = null
        this.pageList = emptyList()
        this.pages = emptyList()
        this.coverInfo = null
        this.animated = false
        this.pendingPair = null
        this.pageView.stopAnimation()
        this.pageView.clearPages()
        this.pageView.pages = emptyList()
        this.pageView.pageCount = 0
        this.pageView.meshView.setAlpha(0.0f)
        this.pageView.meshView.reset()
        this.pageView.invalidate()
        // The loader is released only after the page view has dropped its pages.
        this.activeLoader?.release()
        this.activeLoader = null
    }
}
