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
import clicks.setClickAction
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
import jobs.TaskHandle
import library.EntryIndex
import notebook.Notebook
import notebook.NotebookCallbacks
import notebook.NotebookReadingPreferences
import notebook.ReadingAnchor
import notebook.ReadingNoticeRepository
import app.notebook.ui.ShelfCache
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
    boolAction2: (Boolean) -> Unit,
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
    var optionsSheet: OptionsSheet? = null
    var layoutPending = false
    var entryIndex: EntryIndex? = null
    var measured = false
    var prepareJob: TaskHandle? = null
    var entryRanges: List<*>? = null
    var pendingMedia: ArrayList<*>? = null
    var entriesLoaded = false
    var pendingEntryId: String? = null
    var emptyBook = false
    var turning = false
    var contentsPanel: ContentsPanel? = null
    var mediaPreview: ImageView? = null
    var editPanel: EditPanel? = null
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
    var mediaViewer: MediaViewer? = null
    var writeLauncher: WriteLauncher? = null
    var detached = false
    var released = false
    var pageSnapshot: PageSnapshot? = null
    var preparing = false
    var pendingSpread: Pair<*, *>? = null
    var coverJob: TaskHandle? = null
    var entriesJob: TaskHandle? = null
    var lastGeometry: Pair<*, *>? = null
    var coverBitmap: Bitmap? = null

    val palette: ReaderPalette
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
    val shelfCache: ShelfCache
    val bitmapCache: LinkedHashMap<Int, Bitmap>
    var indexKeys: List<*>
    val loadingBar: ProgressBar
    val loadHost: LoadHost
    var awaitingFirstLayout: Boolean
    var awaitingFirstLoad: Boolean

    init {
        // loader.b must hold a ReaderSettings; the cast throws ClassCastException otherwise. The
        // same cast is repeated further down, so that value must not change type.
        val settings = loader.b as ReaderSettings
        // The settings override wins; otherwise follow the system night mode.
        val darkMode = settings.darkMode
            ?: ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
        palette = ReaderPalette(darkMode)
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
            paperPage = book.layout.firstPage(),
            initialBottomPage = coverRenderer.painter.renderCover(book.cover.styleId),
            initialStyle = palette.pageStyle,
        )
        listContainer = LinearLayout(activity)
        paperStyle = settings.paperStyle
        pageLabel = TextView(activity)
        previousButton =
            ActionButton(activity, "previous", loader.A("previousPage"), null, darkMode, onClick = {
                flipTo(pageIndex - 1)
            })
        nextButton = ActionButton(activity, "next", loader.A("nextPage"), null, darkMode, onClick = {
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
        shelfCache = ShelfCache(layoutSpec, book.id, scope)
        bitmapCache = LinkedHashMap()
        indexKeys = emptyList<Any?>()
        // The spinner starts hidden. Its tag lets it be found by that name.
        loadingBar = ProgressBar(activity).apply {
            visibility = View.GONE
            tag = "notebookLoading"
            contentDescription = loader.A("preparingNotebook")
        }
        loadHost = LoadHost(activity, pageFlipView, dataSource, settings.highQualityMedia, scope)
        // Both flags start true and mark that the first layout pass and the first load have not
        // yet been handled.
        awaitingFirstLayout = true
        awaitingFirstLoad = true

        // Child order sets drawing order. The page flip view is at the bottom, the bars and write
        // button over it, and the loading bar above those.
        addView(pageFlipView)
        addView(topBar)
        addView(bottomBar)
        addView(writeButton)
        addView(emptyLabel)
        addView(loadingBar, LayoutParams(dpToPx(36), dpToPx(36), Gravity.CENTER))

        topBar.addView(
            ActionButton(activity, "back", loader.A("backToShelf"), null, darkMode, onClick = { returnToShelf() }),
            LayoutParams(dpToPx(48f), dpToPx(48f)).apply { leftMargin = dpToPx(16f); topMargin = dpToPx(4f) },
        )
        topBar.addView(TextView(activity).apply {
            text = book.title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            setTextColor(if (darkMode) palette.textColor else Color.DKGRAY)
        }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48)).apply {
            // The 76dp side margins keep the title clear of the 48dp buttons and their 16dp outer
            // margin, which take 64dp, leaving a 12dp gap on each side.
            leftMargin = dpToPx(76)
            rightMargin = dpToPx(76)
            topMargin = dpToPx(4)
        })
        topBar.addView(
            ActionButton(activity, "more", loader.A("notebookOptions"), null, darkMode, onClick = { showOptions() }),
            LayoutParams(dpToPx(48), dpToPx(48), Gravity.END).apply {
                rightMargin = dpToPx(16)
                topMargin = dpToPx(4)
            },
        )
        pageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        pageLabel.gravity = Gravity.CENTER
        pageLabel.setTextColor(if (darkMode) palette.secondaryTextColor else Color.GRAY)
        // These three labels share one style, although writeButton lives outside the bottom bar.
        for (label in listOf(contentsButton, editButton, writeButton)) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            label.gravity = Gravity.CENTER
            label.setTextColor(if (palette.isDark) palette.textColor else 0xFF484848.toInt())
            label.isClickable = true
            label.isFocusable = true
        }
        contentsButton.text = loader.A("contents"); setClickAction(contentsButton, onClick = { showContents() })
        editButton.text = loader.A("editEntry"); setClickAction(editButton, onClick = { editCurrentEntry() })
        writeButton.text = loader.A("write"); setClickAction(writeButton, onClick = { onWriteRequested() })
        // writeButton is left out because it is already a direct child of this view. Adding a view
        // that has a parent throws IllegalStateException.
        for (view in listOf<View>(previousButton, nextButton, contentsButton, editButton, pageLabel)) {
            bottomBar.addView(view)
        }
        emptyLabel.text = loader.A("emptyBookTitle")
        emptyLabel.gravity = Gravity.CENTER
        emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        emptyLabel.setTextColor(if (palette.isDark) palette.textColor else Color.DKGRAY)
        emptyLabel.visibility = View.GONE
        pageFlipView.contentDescription = loader.A("tab_pages")
        pageFlipView.setRightGap((loader.b as ReaderSettings).rightGap)
        pageFlipView.setPaperStyle(paperStyle)
        pageFlipView.setSpacing(ReaderSpacing.ORIGINAL)
        // All page flip callbacks are set before reloadBook runs, so no event from the first load
        // goes unhandled.
        pageFlipView.navigationRequested = { onPageNavigateRequested(isLeft = it) }
        pageFlipView.changed = { onPageFlipChanged(it) }
        pageFlipView.turnPrepared = { onPageTurnPrepared(it) }
        pageFlipView.boundary = { onPageBoundary(it) }
        pageFlipView.failed = { onPageFlipFailed(it) }
        // This applies the default preferences' media mode until stored preferences replace
        // readingPreferences.
        loadHost.applyPreferences(readingPreferences.mediaMode, (loader.b as ReaderSettings).highQualityMedia)
        pageFlipView.turnStarted = { background, foreground -> startSettingsTurn(background, foreground); Unit }
        pageFlipView.mediaTapped = { handleMediaTap(it) }
        pageFlipView.geometryChanged = { size, _ -> handleGeometryChange(size); Unit }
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
        coverCaption.setTextColor(if (palette.isDark) palette.secondaryTextColor else Color.GRAY)
        coverCaption.includeFontPadding = false
        coverCaption.setLineSpacing(dpToPx(3).toFloat(), 1f)

        // These are added last so the cover, its shadow and its caption draw above every other
        // child, including the loading bar. The shadow goes first so it sits under the image.
        listOf<View>(coverShadow, coverImage, coverCaption).forEach { view -> addView(view) }
        // The load starts only after every view, listener and cache above exists.
        reloadBook()
    }

    /** Playback of the page's media runs only while the activity is in the foreground. */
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
}
