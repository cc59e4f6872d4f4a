package app.notebook.ui

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import kotlinx.coroutines.CoroutineScope
import dev.obtafen.ui.A5PaperStyle
import dev.obtafen.ui.CoverPreviewShadow
import dev.obtafen.ui.CoverRenderer
import dev.obtafen.ui.ReaderSpacing
import app.callbacks.ActionDispatcher
import app.notebook.DiaryFileResolver
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.coroutines.Job as TaskHandle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notebook.NotebookCache
import notebook.NotebookEntry
import notebook.Snapshot
import notebook.Notebook
import notebook.NotebookCallbacks
import notebook.NotebookReadingPreferences
import notebook.ReadingAnchor
import notebook.ReadingNoticeRepository
import render.PageSource

// Notebook reader: cover preview, page flip view and the top and bottom control bars.
class BookReaderView(
    val activity: NotebookActivity,
    var book: Notebook,
    val layoutSpec: ReadingNoticeRepository,
    val dataSource: DiaryFileResolver,
    val coverRenderer: CoverRenderer,
    val loader: androidx.work.impl.model.l_2,
    val scope: CoroutineScope,
    val pageSource: NotebookCallbacks,
    val coroutineScope: () -> Unit,
    val animated: Boolean,
    startsWithCover: Boolean,
    val boolAction: (Boolean) -> Unit,
    val boolAction2: (Boolean) -> Unit,
    val preparationCache: androidx.work.impl.model.x_2,
    val edgeStyleStart: PageSource,
    val closeAnim: PageSource,
    bundle: Bundle?,
    val animator: ShelfCache,
    animationTargetFactory: CoinBitmapDrawable?,
    val fallbackDrawable: () -> Unit,
    val clickFallback: ActionDispatcher?,
) : FrameLayout(activity) {

    var coverOpening = false
    var optionsSheet: android.app.Dialog? = null
    var settingsDialog: android.app.Dialog? = null
    var layoutPending = false
    var entryIndex: Map<String, Int>? = null
    var measured = false
    var prepareJob: TaskHandle? = null
    var entryRanges: List<*>? = null
    var pendingMedia: ArrayList<*>? = null
    var entriesLoaded = false
    var pendingEntryId: String? = null
    var emptyBook = false
    var turning = false
    var contentsPanel: android.app.Dialog? = null
    var mediaPreview: ImageView? = null
    var editPanel: View? = null
    var restoringAnchor = false
    var pageIndex = 0
    var targetPageIndex: Int? = null
    var loadJob: TaskHandle? = null
    var mediaJob: TaskHandle? = null
    var statusLabel: TextView? = null
    var saveJob: TaskHandle? = null
    var coverTransition: CoverTransitionView? = null
    var coverTransitionRunning = false
    var coverClosing = false
    var coverTransitionProgress = 0f
    var dragOffset = 0f
    var controlsHidden = false
    var mediaViewer: android.app.Dialog? = null
    var writeLauncher: TaskHandle? = null
    @set:JvmName("setDetachedValue")
    var detached = false
    var released = false
    var pageSnapshot: Snapshot? = null
    var preparing = false
    var pendingSpread: Pair<*, *>? = null
    var coverJob: TaskHandle? = null
    var entriesJob: TaskHandle? = null
    var lastGeometry: Pair<*, *>? = null
    var coverBitmap: Bitmap? = null

    val palette: NotebookPalette
    val openCoverAction: () -> Unit
    var animateOpen: Boolean
    var showingCover: Boolean
    val coverImage: ImageView
    val coverShadow: CoverPreviewShadow
    val coverCaption: TextView
    val topBar: FrameLayout
    val bottomBar: FrameLayout
    val pageFlipView: PageFlipView
    val listContainer: LinearLayout
    val paperStyle: A5PaperStyle
    val pageLabel: TextView
    val previousButton: ActionButton
    val nextButton: ActionButton
    val emptyLabel: TextView
    val writeButton: TextView
    val contentsButton: TextView
    val editButton: TextView
    var readingPreferences: NotebookReadingPreferences
    var entries: List<*>
    var renderedPages: List<*>
    var anchor: ReadingAnchor?
    val shelfCache: NotebookCache
    val bitmapCache: LinkedHashMap<Int, Bitmap>
    var indexKeys: List<*>
    val loadingBar: ProgressBar
    internal val loadHost: NotebookVideoController
    var awaitingFirstLayout: Boolean
    var awaitingFirstLoad: Boolean

    init {
        // loader.b must hold a ReaderSettings; the cast throws ClassCastException otherwise. The
        // same cast is repeated further down, so that value must not change type.
        val settings = loader.b as PageLayoutOptions
        // The settings override wins; otherwise follow the system night mode.
        val darkMode = settings.darkMode
            ?: ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
        palette = NotebookPalette(darkMode)
        // Unlike a tap on the cover image, this action opens with revealImmediately set to true.
        openCoverAction = { onOpen(revealImmediately = true) }
        // The open animation runs only when the reader does not start on the cover.
        animateOpen = animated && !startsWithCover
        showingCover = startsWithCover
        coverImage = ImageView(activity)
        coverShadow = CoverPreviewShadow(activity)
        coverCaption = TextView(activity)
        topBar = FrameLayout(activity)
        bottomBar = FrameLayout(activity)
        // Before any content loads, the page underneath the flip shows the book's cover, rendered
        // in its style.
        pageFlipView = PageFlipView(
            activity = activity,
            renderer = coverRenderer,
            style = book.cover,
            palette = coverRenderer.catalog.findPaperById(book.pageOptions.paperColor),
            backgroundColor = palette.background,
        )
        listContainer = LinearLayout(activity)
        paperStyle = settings.paperStyle
        pageLabel = TextView(activity)
        previousButton =
            ActionButton(activity, "previous", loader.A("previousPage"), dark = darkMode, click = {
                flipTo(pageIndex - 1)
            })
        nextButton = ActionButton(activity, "next", loader.A("nextPage"), dark = darkMode, click = {
            flipTo(pageIndex + 1)
        })
        emptyLabel = TextView(activity)
        writeButton = TextView(activity)
        contentsButton = TextView(activity)
        editButton = TextView(activity)
        readingPreferences = NotebookReadingPreferences()
        entries = emptyList<Any?>()
        renderedPages = emptyList<Any?>()
        // A reading position is restored only when the saved state has an ENTRY string.
        // Bundle.getInt gives 0 for a missing BLOCK or OFFSET.
        val entry = bundle?.getString("ENTRY")
        anchor = if (bundle != null && entry != null) {
            ReadingAnchor(entry, bundle.getInt("BLOCK"), bundle.getInt("OFFSET"))
        } else {
            null
        }
        shelfCache = NotebookCache(layoutSpec, book.id, scope)
        bitmapCache = LinkedHashMap()
        indexKeys = emptyList<Any?>()
        // The spinner starts hidden. Its tag lets it be found by that name.
        loadingBar = ProgressBar(activity).apply {
            visibility = View.GONE
            tag = "notebookLoading"
            contentDescription = loader.A("preparingNotebook")
        }
        loadHost = NotebookVideoController(activity, pageFlipView, dataSource, settings.enabled, scope)
        // Both flags start true and mark that the first layout pass and the first load have not
        // yet been handled.
        awaitingFirstLayout = true
        awaitingFirstLoad = true

        // Child order sets drawing order. The page flip view is at the bottom, the bars and write
        // button over it, and the loading bar above those.
        // The pages sit between the 56dp top bar and an 88dp reserve at the bottom, where the
        // 44dp bottom bar stands 44dp above the edge, 20dp in from each side.
        addView(pageFlipView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            topMargin = dpToPx(56)
            bottomMargin = dpToPx(88)
        })
        addView(topBar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(56)))
        addView(bottomBar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(44), Gravity.BOTTOM).apply {
            leftMargin = dpToPx(20)
            rightMargin = dpToPx(20)
            bottomMargin = dpToPx(44)
        })
        // The write button sits under the centred empty-notebook label.
        addView(writeButton, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(44), Gravity.CENTER).apply { topMargin = dpToPx(88) })
        addView(emptyLabel)
        addView(loadingBar, LayoutParams(dpToPx(36), dpToPx(36), Gravity.CENTER))

        topBar.addView(
            ActionButton(activity, "back", loader.A("backToShelf"), dark = darkMode, click = { returnToShelf() }),
            LayoutParams(dpToPx(48f), dpToPx(48f)).apply { leftMargin = dpToPx(16f); topMargin = dpToPx(4f) },
        )
        topBar.addView(TextView(activity).apply {
            text = book.name
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            setTextColor(if (darkMode) palette.textPrimary else Color.DKGRAY)
        }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48)).apply {
            // The 76dp side margins keep the title clear of the 48dp buttons and their 16dp outer
            // margin, which take 64dp, leaving a 12dp gap on each side.
            leftMargin = dpToPx(76)
            rightMargin = dpToPx(76)
            topMargin = dpToPx(4)
        })
        topBar.addView(
            ActionButton(activity, "more", loader.A("notebookOptions"), dark = darkMode, click = { showOptions() }),
            LayoutParams(dpToPx(48), dpToPx(48), Gravity.END).apply {
                rightMargin = dpToPx(16)
                topMargin = dpToPx(4)
            },
        )
        pageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        pageLabel.gravity = Gravity.CENTER
        pageLabel.setTextColor(if (darkMode) palette.textSecondary else Color.GRAY)
        // These three labels share one style, although writeButton lives outside the bottom bar.
        for (label in listOf(contentsButton, editButton, writeButton)) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            label.gravity = Gravity.CENTER
            label.setTextColor(if (palette.dark) palette.textPrimary else 0xFF484848.toInt())
            label.isClickable = true
            label.isFocusable = true
        }
        contentsButton.text = loader.A("contents"); setClickAction(contentsButton, onClick = { showContents() })
        editButton.text = loader.A("editEntry"); setClickAction(editButton, onClick = { editCurrentEntry() })
        writeButton.text = loader.A("write"); setClickAction(writeButton, onClick = { onWriteRequested() })
        // Around the bar's centre: previous and next 58dp to each side of the page label, contents
        // at the start and edit at the end.
        bottomBar.addView(previousButton, LayoutParams(dpToPx(44), dpToPx(44), Gravity.CENTER_HORIZONTAL).apply { rightMargin = dpToPx(116) })
        bottomBar.addView(nextButton, LayoutParams(dpToPx(44), dpToPx(44), Gravity.CENTER_HORIZONTAL).apply { leftMargin = dpToPx(116) })
        bottomBar.addView(contentsButton, LayoutParams(dpToPx(70), dpToPx(44), Gravity.START))
        bottomBar.addView(editButton, LayoutParams(dpToPx(85), dpToPx(44), Gravity.END))
        bottomBar.addView(pageLabel, LayoutParams(dpToPx(64), dpToPx(44), Gravity.CENTER_HORIZONTAL))
        emptyLabel.text = loader.A("emptyBookTitle")
        emptyLabel.gravity = Gravity.CENTER
        emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        emptyLabel.setTextColor(if (palette.dark) palette.textPrimary else Color.DKGRAY)
        emptyLabel.visibility = View.GONE
        pageFlipView.contentDescription = loader.A("tab_pages")
        pageFlipView.rightGap = (loader.b as PageLayoutOptions).gridSpacing
        pageFlipView.paperStyle = paperStyle
        pageFlipView.setSpacing(ReaderSpacing.ORIGINAL)
        // All page flip callbacks are set before reloadBook runs, so no event from the first load
        // goes unhandled.
        pageFlipView.navigationRequested = { onPageNavigateRequested() }
        pageFlipView.changed = { onPageFlipChanged(pageFlipView.index) }
        pageFlipView.turnPrepared = { onPageTurnPrepared(it) }
        pageFlipView.boundary = { onPageBoundary(pageFlipView.index) }
        pageFlipView.failed = { onPageFlipFailed(it) }
        // This applies the default preferences' media mode until stored preferences replace
        // readingPreferences.
        loadHost.applyOptions(readingPreferences.reading, (loader.b as PageLayoutOptions).enabled)
        pageFlipView.turnStarted = { startSettingsTurn() }
        pageFlipView.mediaTapped = { handleMediaTap(it) }
        pageFlipView.geometryChanged = { handleGeometryChange() }
        // The provider's cover for this book is used first, then the supplied art. If both are
        // null, the image has no drawable.
        coverImage.setImageDrawable(
            animator.getMemoryCached(resources, book) ?: animationTargetFactory
        )
        // FIT_XY stretches the cover to the view's bounds without keeping its aspect ratio.
        coverImage.scaleType = ImageView.ScaleType.FIT_XY
        updateControls()
        coverImage.contentDescription = loader.A("openNotebook")
        coverImage.isFocusable = true
        coverImage.setOnClickListener { onOpen(revealImmediately = false) }

        coverCaption.gravity = Gravity.CENTER
        coverCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        coverCaption.setTextColor(if (palette.dark) palette.textSecondary else Color.GRAY)
        coverCaption.includeFontPadding = false
        coverCaption.setLineSpacing(dpToPx(3).toFloat(), 1f)

        // These are added last so the cover, its shadow and its caption draw above every other
        // child, including the loading bar. The shadow goes first so it sits under the image.
        listOf<View>(coverShadow, coverImage, coverCaption).forEach { view -> addView(view) }
        // The load starts only after every view, listener and cache above exists.
        reloadBook()
    }

    /** Playback of the page's media runs only while the activity is in the foreground. */
    @set:JvmName("setMediaPlaybackActiveValue")
    var mediaPlaybackActive = true

    /** True while the reader shows the closed cover. */
    val coverShown: Boolean get() = showingCover

    /** The cover image a shelf cover transition lands on. */
    val transitionCover: ImageView get() = coverImage

    /** Whether the cover shows its caption (the notebook's details) under the image. */
    fun getHasCoverDetails(): Boolean = coverCaption.visibility == View.VISIBLE && !coverCaption.text.isNullOrEmpty()

    /** The reading position, restored by the constructor from ENTRY, BLOCK and OFFSET. */
    fun saveState(): Bundle = Bundle().apply {
        anchor?.let {
            putString("ENTRY", it.entryID)
            putInt("BLOCK", it.blockIndex)
            putInt("OFFSET", it.utf16Offset)
        }
    }

    fun setMediaPlaybackActive(active: Boolean) {
        mediaPlaybackActive = active
    }

    /** Follows a shelf cover transition: null ends it and shows the cover as it is. */
    fun setCoverTransitionProgress(progress: Float?) {
        coverTransitionRunning = progress != null
        coverTransitionProgress = progress ?: 0f
        coverImage.alpha = if (progress == null) 1f else progress
        invalidate()
    }

    /** Back from the pages to the closed cover. */
    fun openCover() {
        showingCover = true
        coverImage.visibility = View.VISIBLE
        coverShadow.visibility = View.VISIBLE
        coverCaption.visibility = View.VISIBLE
        updateControls()
    }

    /** Starts the reader once it is on screen: the opening animation runs if it was asked for. */
    fun start() {
        detached = false
        if (animateOpen && showingCover) onOpen(revealImmediately = false)
    }

    /** True while a video export started from this reader is open; the export's end clears it. */
    var isFullyLaidOut = false

    /** True while ExportRunner opens an export from the menu; a second request meanwhile is dropped. */
    var exportRunning = false

    /** Before a PDF export: the page's media stops; the export's end loads the pages again. */
    fun reset() {
        setMediaPlaybackActive(false)
        loadHost.pause()
    }

    /** Before a video export: the page load under way finishes first, then the page's media stops. */
    suspend fun awaitAndFinish() {
        loadJob?.join()
        reset()
    }

    /** Tells the user that the notebook could not be read or saved. */
    fun showStorageError(error: Throwable) {
        android.widget.Toast.makeText(activity, loader.A("storageError"), android.widget.Toast.LENGTH_LONG).show()
    }

    /** A released reader takes no more loads or playback. */
    val isDragging: Boolean get() = released

    /** Loads the entries and pages again (after an export, or when the notebook changed). */
    fun restartLoad() {
        if (released) return
        reloadBook()
    }

    /**
     * Opens the closed cover at page [index]; a negative index keeps the saved reading position.
     * Nothing happens once the cover is open.
     */
    fun requestPage(index: Int) {
        if (!showingCover || released) return
        if (index >= 0) {
            anchor = null
            targetPageIndex = index
        }
        onOpen(revealImmediately = false)
        if (index >= 0) flipTo(index)
    }

    /** Loads the notebook again, e.g. after entries were added elsewhere. */
    fun reload() {
        entriesLoaded = false
        reloadBook()
    }

    /** Stops everything the reader holds; a released reader is not used again. */
    fun release() {
        if (released) return
        released = true
        detached = true
        coverTransition?.detach()
        coverTransition = null
        bitmapCache.clear()
        coverBitmap = null
    }

    /** Whole pixels for [dp], truncated toward zero (44dp at density 2.75 gives 121px). */
    fun dpToPx(dp: Number): Int = (dp.toFloat() * resources.displayMetrics.density).toInt()

    private fun setClickAction(view: View, onClick: () -> Unit) {
        view.setOnClickListener { onClick() }
    }

    /**
     * Opens the closed cover onto the pages. With [revealImmediately] the cover disappears at once,
     * otherwise it fades out first.
     */
    fun onOpen(revealImmediately: Boolean) {
        if (!showingCover || released) return
        showingCover = false
        val coverViews = listOf<View>(coverShadow, coverImage, coverCaption)
        if (revealImmediately) {
            coverViews.forEach { it.visibility = View.GONE }
        } else {
            coverOpening = true
            coverViews.forEach { view ->
                view.animate().alpha(0f).setDuration(220).withEndAction {
                    view.visibility = View.GONE
                    view.alpha = 1f
                    coverOpening = false
                }.start()
            }
        }
        // The shelf's cover transition is not needed once the cover is open.
        boolAction2(true)
        updateControls()
        if (mediaPlaybackActive) loadHost.startIfVisible()
    }

    /** Turns to page [index]: a neighbouring page with the curl, any other page at once. */
    fun flipTo(index: Int) {
        if (showingCover || index < 0 || index > renderedPages.lastIndex || pageFlipView.isTurning) return
        val direction = index - pageFlipView.index
        if (direction == 1 || direction == -1) {
            pageFlipView.navigateBy(direction)
        } else if (direction != 0) {
            pageFlipView.jumpTo(index)
        }
    }

    /** Back to the shelf: from the cover the shelf animates the book back, from the pages it does not. */
    fun returnToShelf() {
        if (showingCover) coroutineScope() else boolAction(false)
    }

    /**
     * The notebook's menu: the reading settings (font size, page interval), its own settings (name,
     * cover, paper, in the notebook editor) and the PDF and video exports; a pick goes to
     * NotebookCallback's menu commands.
     */
    fun showOptions() {
        if (optionsSheet?.isShowing == true) return
        val keys = listOf("readingSettings", "notebookSettings", "exportPDF", "exportVideo")
        val labels = arrayOf(loader.A("readingSettings"), loader.A("editNotebook"), loader.A("exportPDF"), loader.A("exportVideo"))
        val onKey = NotebookCallback(this, 4)
        optionsSheet = android.app.AlertDialog.Builder(activity)
            .setTitle(loader.A("notebookOptions"))
            .setItems(labels) { _, which -> onKey(keys[which]) }
            .show()
    }

    /** Lists the notebook's entries; picking one turns to its first page. */
    fun showContents() {
        if (contentsPanel?.isShowing == true) return
        val items = entries.filterIsInstance<NotebookEntry>()
        if (items.isEmpty()) return
        val titles = items.map { it.title.ifEmpty { loader.A("contentsUntitled") } }.toTypedArray()
        setMediaPlaybackActive(false)
        contentsPanel = android.app.AlertDialog.Builder(activity)
            .setTitle(loader.A("contents"))
            .setItems(titles) { _, which -> goToEntry(items[which].id) }
            .setOnDismissListener {
                contentsPanel = null
                setMediaPlaybackActive(true)
            }
            .show()
    }

    private fun goToEntry(entryId: String) {
        val page = entryIndex?.get(entryId) ?: return
        if (showingCover) onOpen(revealImmediately = true)
        flipTo(page)
    }

    /** Opens the diary of the page shown for editing. */
    fun editCurrentEntry() {
        val page = renderedPages.getOrNull(pageIndex) as? BitmapSource ?: return
        setMediaPlaybackActive(false)
        pageSource.editEntry.invoke(page.item, book)
    }

    /** Writes a new diary into this notebook. */
    fun onWriteRequested() {
        setMediaPlaybackActive(false)
        pageSource.createEntry.invoke(book)
    }

    fun onPageNavigateRequested() {
        targetPageIndex = null
        loadHost.pause()
    }

    fun onPageFlipChanged(index: Int) {
        turning = false
        pageIndex = index
        val page = renderedPages.getOrNull(index) as? BitmapSource
        if (page != null) anchor = ReadingAnchor(page.item.id, 0, 0)
        updateControls()
        if (mediaPlaybackActive && !showingCover) loadHost.startIfVisible()
    }

    fun onPageTurnPrepared(direction: Int) {
        turning = direction != 0
    }

    fun onPageBoundary(index: Int) {
        // Only the last page reports a boundary; it is announced, not shown as a page.
        if (index >= renderedPages.lastIndex) announceForAccessibility(loader.A("lastPage"))
    }

    fun onPageFlipFailed(fatal: Boolean) {
        // The mesh failed: the turn is dropped and the page is drawn without the curl.
        turning = false
        if (fatal) pageFlipView.cancelTurn()
        pageFlipView.invalidate()
    }

    fun startSettingsTurn() {
        turning = true
    }

    fun handleMediaTap(point: android.graphics.PointF): Boolean {
        if (showingCover || !mediaPlaybackActive) return false
        loadHost.startIfVisible()
        return loadHost.currentEntryId != null
    }

    fun handleGeometryChange() {
        val geometry = width to height
        if (lastGeometry != geometry) {
            lastGeometry = geometry
            requestLayout()
        }
    }

    /** Page label, button states and the empty-notebook views follow the current page. */
    fun updateControls() {
        val pageCount = renderedPages.size
        val reading = !showingCover && pageCount > 0
        val empty = !showingCover && entriesLoaded && emptyBook
        topBar.visibility = if (controlsHidden) View.INVISIBLE else View.VISIBLE
        bottomBar.visibility = if (reading && !controlsHidden) View.VISIBLE else View.GONE
        pageLabel.text = if (pageCount > 0) "${pageIndex + 1} / $pageCount" else ""
        previousButton.isEnabled = reading && pageIndex > 0
        nextButton.isEnabled = reading && pageIndex < pageCount - 1
        editButton.isEnabled = reading
        contentsButton.isEnabled = entries.isNotEmpty()
        emptyLabel.visibility = if (empty) View.VISIBLE else View.GONE
        writeButton.visibility = if (empty) View.VISIBLE else View.GONE
    }

    /**
     * Loads the reading preferences and the notebook's entries, lays them out into pages and
     * shows the saved reading position, or the first page.
     */
    fun reloadBook() {
        loadJob?.cancel()
        loadingBar.visibility = View.VISIBLE
        val settings = loader.b as PageLayoutOptions
        loadJob = scope.launch {
            try {
                readingPreferences = edgeStyleStart.loadLayoutState()
                loadHost.applyOptions(readingPreferences.reading, settings.enabled)
                val loaded = shelfCache.loadEntries()
                entries = loaded
                emptyBook = loaded.isEmpty()
                entriesLoaded = true
                val layout = readingPreferences.applyTo(settings.pageModel)
                val pagePalette = coverRenderer.catalog.findPaperById(book.pageOptions.paperColor)
                val pages = if (loaded.isEmpty()) emptyList() else withContext(Dispatchers.Default) {
                    val cache = MediaCache(activity)
                    cache.prepareMedia(loaded, dataSource, fileBased = false)
                    val document = A5PageRenderer.buildDocument(loaded, cache.resourceMap, layout)
                    A5PageRenderer.buildPages(loaded, document.pages, pagePalette, cache) { id -> cache.loadBitmap(1600, id) }
                }
                val index = LinkedHashMap<String, Int>()
                pages.forEachIndexed { i, page -> if (!index.containsKey(page.item.id)) index[page.item.id] = i }
                entryIndex = index
                // The page-turn view's paper, binding and cover follow the book before a turn can start.
                pageFlipView.updateDocument(book.cover, pagePalette)
                pageFlipView.loadCover()
                pageFlipView.pages = pages
                renderedPages = pages
                // A page asked for while loading wins over the saved reading position.
                val start = targetPageIndex ?: anchor?.let { index[it.entryID] } ?: 0
                targetPageIndex = null
                pageIndex = start.coerceIn(0, maxOf(pages.lastIndex, 0))
                if (pages.isNotEmpty()) pageFlipView.jumpTo(pageIndex)
                pageFlipView.prefetchPages(pages, pageIndex)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showStorageError(e)
            } finally {
                if (isActive) loadingBar.visibility = View.GONE
                updateControls()
            }
        }
    }
}
