/*
 * Hosts a notebook feature inside one FrameLayout and switches it between a shelf, an editor and a
 * reader screen, tracked by the screen string. Every switch goes through setContent, which swaps
 * the container's child, drops shelf references when the shelf is rebuilt or left for the editor,
 * releases any reader, and may fade the new content in. createView chooses the first screen from a
 * saved Bundle or a book id, and showShelfScreen builds the shelf and starts a load job.
 * updateItems filters out hidden ids and diffs a new item list into the shelf list. Opening a book
 * from its cover can create a CoverTransitionView that closeReaderScreen later animates back
 * before returning to the shelf.
 */
package app.notebook.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.work.impl.model.e_2
import androidx.work.impl.model.l_2
import androidx.work.impl.model.x_2
import app.callbacks.ActionDispatcher
import app.callbacks.DispatchingHandler
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import dev.obtafen.ui.CoverImageView
import dev.obtafen.ui.CoverRenderer
import app.notebook.ui.NotebookDialog.Placement
import app.notebook.filter.LayoutChangeHandler
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import locale.LanguageTags
import notebook.Notebook
import org.json.JSONException
import render.PageSource as NotebookTheme
import androidx.core.view.ViewCompat

/**
 * Owns every view of the feature and the mutable state shared by its screens, so all methods are
 * expected to run on the main thread, which is also the dispatcher of scope.
 */
class NotebookHost(
    val activity: NotebookActivity,
    val settings: notebook.ReadingNoticeRepository,
    val bookStore: app.notebook.DiaryFileResolver,
    val prefs: PageLayoutOptions,
    val config: notebook.NotebookCallbacks,
    val firstTheme: NotebookTheme,
    val secondTheme: NotebookTheme,
    val notebookProvider: ShelfCache,
) {
    /**
     * Set by openEditor and cleared by setContent whenever the new screen is not the editor.
     */
    var editor: NotebookEditorView? = null
    var currentBook: Notebook? = null
    var openingReader = false
    var openingAnimated = false
    /**
     * Reader state saved while opening the editor from the reader, kept so the reader can be
     * restored after the editor closes.
     */
    var savedBundle: Bundle? = null
    /**
     * Restored from the SORT_ORDER key; a non-null value after restore puts the host back into
     * reordering mode.
     */
    var sortOrder: ArrayList<String>? = null
    var originalSortOrder: ArrayList<String>? = null
    var coverTransition: CoverTransitionView? = null
    var onFinish: (() -> Unit)? = null
    /**
     * Cancelled by openEditor, openReader and showShelfScreen before they change screens, so only
     * one load runs at a time.
     */
    var loadJob: Job? = null
    var shelfView: NotebookShelfView? = null
    /**
     * Layout manager state of the shelf list, saved before leaving the shelf and restored when the
     * list is rebuilt.
     */
    var scrollState: Parcelable? = null
    var shelfContainer: FrameLayout? = null
    var shelfLayout: ShelfScreenLayout? = null
    var emptyView: EmptyShelfScrollView? = null
    var progressBar: ProgressBar? = null
    /**
     * Set only while a shelf exists, so updateItems can rebuild the toolbar without holding the
     * shelf views itself; setContent clears it.
     */
    var layoutUpdater: (() -> Unit)? = null
    var lastItems: List<Notebook>? = null
    /**
     * Despite its name, holds the id of the book open in the reader (set in openReader, cleared in
     * closeReader).
     */
    var locale: String? = null
    var reordering = false
    var paused = false
    var confirmDialog: NotebookDialog? = null
    var reader: BookReaderView? = null

    /**
     * prefs.darkMode wins when set; only when it is null does the system night-mode bit of the
     * current configuration decide.
     */
    val colorScheme = ShelfColors(prefs.darkMode ?: ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))
    val selectionModel = x_2()
    val componentCallbacks = HostComponentCallbacks(this)
    val jsonStrings = NotebookStyle(activity)
    val coverRenderer = CoverRenderer(jsonStrings)
    val stringsRes = l_2(assetSource = jsonStrings, b1 = prefs)
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Main.immediate runs
     * launched blocks at once when already on the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val container = FrameLayout(activity).also { it.setBackgroundColor(colorScheme.background) }
    var screen = "shelf"
    val selection = e_2(3)
    val hiddenIds = LinkedHashSet<String>()
    var allItems: List<Notebook> = emptyList()
    /**
     * Starts from the provider's cached shelf when there is one, so the first shelf can show items
     * before any load finishes.
     */
    var shownItems: List<Notebook> = notebookProvider.getCachedShelf() ?: allItems
    var editorAnimated = true
    var itemDetails: Map<String, Any?> = emptyMap()
    /**
     * True exactly when a cached shelf existed; while false, the shelf shows a progress bar and no
     * item-count hint.
     */
    var sorted = notebookProvider.getCachedShelf() != null

    /**
     * Runs once per host: registers for application component callbacks, starts a background task
     * on the Default dispatcher and listens for layout changes of the container.
     */
    init {
        activity.application.registerComponentCallbacks(componentCallbacks)
        scope.launch(Dispatchers.Default, block = InstantTask(2, null))
        container.addOnLayoutChangeListener(LayoutChangeHandler(2, this))
    }

    /**
     * Applies a new item list and its details to the current shelf, leaving out every id in
     * hiddenIds from both. For example, items a, b, c with b hidden give shownItems a, c and drop
     * the details entry for b.
     */
    fun updateItems(items: List<Notebook>, details: Map<String, Any?>) {
        val hidden = hiddenIds
        val visible = ArrayList<Notebook>()
        for (item in items) {
            if (!hidden.contains(item.id)) visible.add(item)
        }
        shownItems = visible
        val visibleDetails = LinkedHashMap<String, Any?>()
        for ((key, value) in details) {
            if (!hidden.contains(key)) visibleDetails[key] = value
        }
        itemDetails = visibleDetails
        // Marks the list as loaded, which hides the progress bar and lets the toolbar show the
        // item count on its next rebuild.
        sorted = true
        val shelf = shelfView
        if (shelf != null) {
            val newItems = shownItems
            val reordering = reordering
            val current = shelf.items
            // Skips all list work when the items, details and reordering flag already match what
            // the shelf shows.
            if (current != newItems || shelf.details != visibleDetails || shelf.reordering != reordering) {
                // The old list is copied before clear() because DiffUtil compares against it after
                // the shelf's own list has been replaced.
                val oldItems = current.toList()
                val diff = DiffUtil.calculateDiff(ShelfDiffCallback(oldItems, newItems, shelf.details, visibleDetails))
                current.clear()
                current.addAll(newItems)
                shelf.details = visibleDetails
                shelf.reordering = reordering
                val adapter = requireNotNull(shelf.adapter)
                diff.dispatchUpdatesTo(adapter)
                // Item decorations depend on item count, so they are only invalidated when the
                // size changed.
                if (oldItems.size != newItems.size) {
                    shelf.invalidateItemDecorations()
                }
                // Rebinds every attached holder directly, so holders DiffUtil treated as unchanged
                // still pick up new details or the reordering flag.
                for (index in 0 until shelf.childCount) {
                    (shelf.getChildViewHolder(shelf.getChildAt(index)) as NotebookShelfView.BookHolder).refresh()
                }
            }
        }
        shelfView?.visibility = if (shownItems.isEmpty()) View.GONE else View.VISIBLE
        // The empty view is built lazily once and then only toggled; setContent resets emptyView
        // to null so a rebuilt shelf gets a fresh one.
        if (shownItems.isEmpty() && emptyView == null) {
            val createCallback = StringsCallback(this, 0)
            val scroll = EmptyShelfScrollView(activity)
            val content = EmptyShelfView(activity, coverRenderer, stringsRes, createCallback)
            scroll.isFillViewport = true
            scroll.isVerticalScrollBarEnabled = false
            scroll.clipToPadding = false
            scroll.addView(content, FrameLayout.LayoutParams(-1, -2))
            val layout = shelfLayout
            if (layout != null) {
                val params = FrameLayout.LayoutParams(-1, -1)
                // The top margin matches the 104 dp toolbar height used in showShelfScreen, so the
                // empty content starts below the toolbar.
                params.topMargin = dpToPxInternal(104)
                params.bottomMargin = dpToPxInternal(98)
                layout.addView(scroll, params)
            }
            emptyView = scroll
        }
        emptyView?.visibility = if (shownItems.isNotEmpty()) View.GONE else View.VISIBLE
        // Rebuilds the toolbar, whose hint and count depend on shownItems and sorted; it returns
        // early if nothing it uses changed.
        layoutUpdater?.invoke()
    }

    /**
     * Ignored while paused; otherwise restores the full list in place of the reordered one and
     * rebuilds the shelf without a fade.
     */
    fun cancelReorder() {
        if (paused) return
        shownItems = allItems
        reordering = false
        lastItems = allItems
        showShelfScreen(false)
    }

    /**
     * Shows a confirmation dialog for deleting item, with its name substituted for {name} in the
     * title. The same BooleanRef is handed to the dismiss listener and the delete action, so both
     * see one shared flag for this dialog.
     */
    fun confirmDelete(item: Notebook, actions: (Any?) -> Any?, detail: BookReaderView?) {
        val title = stringsRes.A("deleteNotebookTitle").replace("{name}", item.name)
        val dialog = NotebookDialog(
            activity, title,
            stringsRes.A("close"), stringsRes.A("deleteNotebookDescription"),
            prefs.darkMode, Placement.CONFIRMATION
        )
        confirmDialog = dialog
        val finished = BooleanRef()
        dialog.setOnDismissListener(DismissListener2(1, detail, this, dialog, finished))
        dialog.setActions(
            stringsRes.A("deleteNotebook"), stringsRes.A("cancel"), DialogDismissAction(dialog, 0), true,
            DeleteConfirmAction(finished, dialog, this, item, detail, actions, 0)
        )
        dialog.show()
    }

    /**
     * Chooses the first screen and returns the container to be shown. A saved state wins over the
     * arguments: its BOOK key replaces bookId even when that key is absent. With SCREEN set to
     * editor, no id opens an empty editor with the saved EDITOR bundle, while an id opens the item
     * in a coroutine; without it, no id shows the shelf and an id opens that book.
     */
    fun createView(savedState: Bundle?, bookId: String?): FrameLayout {
        scrollState = savedState?.getParcelable("SCROLL")
        sortOrder = savedState?.getStringArrayList("SORT_ORDER")
        originalSortOrder = savedState?.getStringArrayList("SORT_ORIGINAL")
        reordering = sortOrder != null
        var id = bookId
        if (savedState != null) {
            id = savedState.getString("BOOK")
        }
        if (savedState != null && savedState.getString("SCREEN") == "editor") {
            if (id == null) {
                openEditor(null, state = savedState.getBundle("EDITOR"))
            } else {
                launchJob { OpenItemAction(this, savedState, id).open() }
            }
        } else if (id == null) {
            showShelfScreen(true)
        } else {
            launchJob { openBook(id, savedState) }
        }
        return container
    }

    /**
     * Converts dp to whole pixels by truncation; at density 2.75, 104 dp gives 286 px.
     */
    fun dpToPxInternal(value: Number): Int =
        (value.toFloat() * activity.resources.displayMetrics.density).toInt()

    /**
     * Opens the editor for book, or for a new notebook when book is null. For a new notebook, a
     * gate in prefs takes over unless skipGate is set: it receives an action holding all arguments
     * plus a cancel lambda that calls onClose, and no editor is built here.
     */
    fun openEditor(
        book: Notebook?,
        openingReader: Boolean = false,
        openingAnimated: Boolean = false,
        animated: Boolean = true,
        state: Bundle? = null,
        readerState: Bundle? = null,
        onSaved: ((Notebook) -> Unit)? = null,
        onClose: (() -> Unit)? = null,
        skipGate: Boolean = false,
    ) {
        if (book == null && !skipGate) {
            val gate = prefs.newNotebookGate
            if (gate != null) {
                gate.invoke(
                    activity,
                    OpenEditorAction(this, book, openingReader, openingAnimated, animated, state, readerState, onSaved, onClose),
                    { onClose?.invoke() }
                )
                return
            }
        }
        loadJob?.cancel()
        currentBook = book
        this.openingReader = openingReader
        this.openingAnimated = openingAnimated
        editorAnimated = animated
        // When opening over the reader, the live reader's saved state is preferred, and
        // readerState is used only if no reader exists.
        val saved = if (openingReader) {
            val reader = this.reader
            if (reader != null) reader.saveState() else readerState
        } else {
            null
        }
        savedBundle = saved
        // Without an onClose, closing falls back to EditorCloseAction, which is given the reader
        // state and animation flags captured above.
        onFinish = onClose ?: EditorCloseAction(book, openingReader, this, animated, openingAnimated, saved)
        val handled = BooleanRef()
        val screen = NotebookEditorView(
            activity, book, coverRenderer, stringsRes, StringsCallback(this, 6), state,
            EditorSaveAction(handled, this, book, onSaved)
        )
        setContent(screen, "editor", true)
        editor = screen
    }

    /**
     * Returns the language key for prefs.locale when the headings JSON has an entry for it, else
     * "en". A missing headings object throws JSONException.
     */
    @Throws(JSONException::class)
    fun resolveLanguage(): String {
        val options = prefs
        val available = jsonStrings.json.getJSONObject("headings").keys().asSequence().toSet()
        val language = LanguageTags.languageKey(options.locale)
        if (available.contains(language)) {
            return language
        }
        return "en"
    }

    /**
     * Opens book in the reader, optionally from its shelf cover. animated defaults to true only
     * when a cover view is given.
     */
    fun openReader(
        book: Notebook,
        coverView: CoverImageView? = null,
        animated: Boolean = coverView != null,
        resumeAnimated: Boolean = animated,
        state: Bundle? = null,
    ) {
        // Returns without effect when a cover is given but the shelf is not showing, or when the
        // book's id is hidden.
        if (coverView != null && screen != "shelf" || hiddenIds.contains(book.id)) return
        loadJob?.cancel()
        // Saves the shelf's scroll position now, because setContent below leaves the shelf views
        // in place but the reader replaces them on screen.
        scrollState = shelfView?.layoutManager?.onSaveInstanceState()
        val bookId = book.id
        if (coverView != null) {
            coverTransition?.detach()
            val shelf = shelfContainer
            var transition: CoverTransitionView? = null
            // A transition is only attempted when the container has been laid out with a non-zero
            // size and the cover has a drawable to measure.
            if (shelf != null && ViewCompat.isLaidOut(container) && container.width != 0 && container.height != 0 && coverView.drawable != null) {
                val bitmap = (coverView.drawable as? BitmapDrawable)?.bitmap
                // Cover area in container coordinates, without the spine and the shadow below the book.
                val coverRect = if (bitmap != null) {
                    val content = RectF(
                        coverView.paddingLeft.toFloat(),
                        coverView.paddingTop.toFloat(),
                        (coverView.width - coverView.paddingRight).toFloat(),
                        (coverView.height - coverView.paddingBottom).toFloat()
                    )
                    // Fits the bitmap inside the padded content area keeping its aspect ratio. For
                    // a 100x150 content area and a 200x300 bitmap, scale is 0.5 and the fitted
                    // rect is 100x150, centered in the area.
                    val scale = min(content.width() / bitmap.width, content.height() / bitmap.height)
                    val halfWidth = bitmap.width * scale / 2f
                    val halfHeight = bitmap.height * scale / 2f
                    val fitted = RectF(
                        content.centerX() - halfWidth, content.centerY() - halfHeight,
                        content.centerX() + halfWidth, content.centerY() + halfHeight
                    )
                    val coverLocation = IntArray(2)
                    val containerLocation = IntArray(2)
                    coverView.getLocationInWindow(coverLocation)
                    container.getLocationInWindow(containerLocation)
                    // Shifts from cover-local to container coordinates using both views' window
                    // positions.
                    val left = coverLocation[0] - containerLocation[0] + fitted.left
                    val top = coverLocation[1] - containerLocation[1] + fitted.top
                    val right = coverLocation[0] - containerLocation[0] + fitted.right
                    // With a 100x150 fitted rect, the left edge moves right by about 5.7 px and
                    // the bottom becomes top plus 150*132/142, about 139.4 px.
                    RectF(fitted.width() * 0.057142857f + left, top, right, fitted.height() * 132 / 142 + top)
                } else {
                    RectF()
                }
                val visible = Rect()
                val containerLocation = IntArray(2)
                container.getLocationOnScreen(containerLocation)
                // The transition is created only if the whole cover rect lies inside the cover's
                // visible part, widened by 1 px to absorb rounding; a partly scrolled-off cover
                // opens the reader without it.
                if (!coverRect.isEmpty && coverView.getGlobalVisibleRect(visible)) {
                    visible.offset(-containerLocation[0], -containerLocation[1])
                    val bounds = RectF(visible)
                    bounds.inset(-1f, -1f)
                    if (bounds.contains(coverRect)) {
                        transition = CoverTransitionView(container, coverView, coverRect, shelf, bookId)
                    }
                }
            }
            // Any earlier transition was detached above, so this is either the new transition or
            // null.
            coverTransition = transition
        }
        // Builds the reader with its callbacks and the cover's drawable, which is passed along
        // only when it is a CoinBitmapDrawable.
        val readerView = BookReaderView(
            activity, book, settings, bookStore, coverRenderer, stringsRes, scope, config,
            StringsCallback(this, 7), animated, resumeAnimated,
            ReaderCallback(this, animated, 0), ReaderCallback(this, animated, 1),
            selectionModel, firstTheme, secondTheme, state, notebookProvider,
            coverView?.drawable as? CoinBitmapDrawable,
            StringsCallback(this, 8), ActionDispatcher(this, 3, config.deleteNotebook)
        )
        // Switches to the reader without a fade; setContent keeps shelfContainer on this path so
        // closeReader can put the same shelf back.
        setContent(readerView, "reader", false)
        reader = readerView
        locale = bookId
        if (coverView != null) {
            val transition = coverTransition
            // The reader starts at transition progress 0, and the pre-draw listener gives the
            // transition its first frame once the reader is laid out.
            if (transition != null) {
                transition.transitionHost = readerView
                readerView.setCoverTransitionProgress(0f)
                val listener = ViewPreDrawListener(readerView, transition)
                transition.preDrawListener = listener
                readerView.viewTreeObserver.addOnPreDrawListener(listener)
            }
        }
        readerView.start()
    }

    /** Opens [book] from its shelf cover (the shelf's tap handler). */
    fun openWithCover(book: Notebook, coverView: CoverImageView?) = openReader(book, coverView)

    /**
     * Reloads and restarts the open reader, or rebuilds the shelf with a fade when it is showing
     * and not being reordered; the editor is left alone, and nothing happens if screen is reader
     * but no reader exists.
     */
    fun refresh() {
        if (screen == "reader") {
            val reader = reader
            if (reader != null) {
                reader.reload()
                reader.start()
                return
            }
        } else if (screen == "shelf" && !reordering) {
            showShelfScreen(true)
        }
    }

    /**
     * Closes the reader, animating the cover back onto the shelf when possible and otherwise
     * closing at once. A transition whose callback is already enabled is running, so a second call
     * returns without effect.
     */
    fun closeReaderScreen(animated: Boolean) {
        val reader = reader
        val transition = coverTransition
        if (animated && reader != null && transition != null) {
            val onFinished = CloseReaderAction(this)
            if (transition.callbackEnabled) return
            transition.onFinished = onFinished
            val transitionContainer = transition.hostLayout
            // The reverse animation is only used if the host has kept the size it had when the
            // transition was created and the cover's parent still carries the transition's title
            // as tag; otherwise the transition is dropped and the close runs immediately.
            if (ViewCompat.isLaidOut(transitionContainer) &&
                transitionContainer.width == transition.hostWidth &&
                transitionContainer.height == transition.hostHeight
            ) {
                val parentTag = (transition.sourceCover.parent as? View)?.tag
                if (parentTag == transition.title && transition.preDrawListener == null) {
                    transition.callbackEnabled = true
                    // A transition not attached to a view is first prepared from the reader and
                    // shown at full progress, then animated to 0; if preparing fails, the close
                    // happens without animation.
                    if (transition.parent == null) {
                        transition.transitionHost = reader
                        if (!transition.prepareFromTransition(reader)) {
                            transition.detach()
                            onFinished.invoke()
                            return
                        }
                        transition.attachToHost()
                        transition.applyProgress(1f)
                    }
                    transition.animateTo(0f)
                    return
                }
            }
            transition.detach()
            onFinished.invoke()
            return
        }
        closeReader(this)
    }

    /**
     * Detaches any transition, then either rebuilds the shelf or, when a shelf container survives
     * from before the reader, releases the reader and puts that container back before
     * showShelfScreen refreshes it.
     */
    fun closeReader(host: NotebookHost) {
        host.coverTransition?.detach(); host.coverTransition = null
        val shelf = host.shelfContainer
        if (shelf == null) { host.showShelfScreen(false) } else {
            host.reader?.release(); host.reader = null; host.screen = "shelf"; host.locale = null
            host.container.removeAllViews(); host.container.addView(shelf, FrameLayout.LayoutParams(-1, -1))
            host.showShelfScreen(false)
        }
    }

    /**
     * Runs block on the main scope wrapped in a HostTask; the returned Job lets callers cancel it,
     * as done for loadJob.
     */
    fun launchJob(block: suspend () -> Unit): Job = scope.launch(block = HostTask(block, this, null))

    /**
     * Shows the shelf, reusing the existing one when it is already on screen and only restarting
     * the load in that case. A new shelf is built when another screen is active or no shelf view
     * exists.
     */
    fun showShelfScreen(animated: Boolean) {
        if (screen == "shelf") {
            val state = shelfView?.layoutManager?.onSaveInstanceState()
            if (state != null) {
                scrollState = state
            }
        }
        loadJob?.cancel()
        if (screen != "shelf" || shelfView == null) {
            val provider = notebookProvider
            // While reordering, the cache is not applied, so the reordered list in shownItems is
            // kept.
            if (!reordering) {
                val cached = provider.getCachedShelf()
                if (cached != null) {
                    val visible = ArrayList<Notebook>()
                    for (item in cached) {
                        if (!hiddenIds.contains(item.id)) visible.add(item)
                    }
                    shownItems = visible
                    sorted = true
                }
            }
            // Fading in is skipped until the list is loaded, so an empty shelf with a spinner is
            // not faded.
            val fadeIn = animated && sorted
            val shelf = ShelfScreenLayout(activity, StringsCallback(this, 1), StringsCallback(this, 2))
            val column = LinearLayout(activity)
            column.orientation = LinearLayout.VERTICAL
            shelf.addView(column, FrameLayout.LayoutParams(-1, -1))
            val toolbarShell = FrameLayout(activity)
            column.addView(toolbarShell, LinearLayout.LayoutParams(-1, dpToPxInternal(104)))
            val screenWidth = activity.resources.displayMetrics.widthPixels / activity.resources.displayMetrics.density
            // Width in dp for each of two columns after 63 dp of fixed spacing, using a screen
            // width capped at 560. For example, 411 dp gives (411 - 63) / 2 = 174; any width above
            // 560 gives 248.5.
            val pictureToolHost = ((if (screenWidth > 560f) 560f else screenWidth) - 63) / 2
            // Shared by all three toolbar rebuild triggers below, so the cached key suppresses
            // repeated rebuilds whichever one fires.
            val lastKey = ObjectRef<List<Any>>()
            shelf.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                rebuildShelfToolbar(shelf, lastKey, toolbarShell)
            }
            rebuildShelfToolbar(shelf, lastKey, toolbarShell)
            val list = NotebookShelfView(
                activity, shownItems, itemDetails, pictureToolHost, reordering, provider, stringsRes,
                DispatchingHandler(3, this), BookMenuAction(this, 0),
                { rebuildShelfToolbar(shelf, lastKey, toolbarShell) }, BookMenuAction(this, 1)
            )
            column.addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
            list.visibility = if (shownItems.isEmpty()) View.GONE else View.VISIBLE
            val bar = ProgressBar(activity)
            // The spinner is visible until items are loaded, and the last step of this method
            // updates it again for a reused shelf.
            bar.visibility = if (sorted) View.GONE else View.VISIBLE
            bar.contentDescription = stringsRes.A("preparingNotebook")
            shelf.addView(bar, FrameLayout.LayoutParams(dpToPxInternal(36), dpToPxInternal(36), Gravity.CENTER))
            val back = ActionButton(activity, "back", stringsRes.A("backToApp"), dark = colorScheme.dark, click = StringsCallback(this, 3))
            val backParams = FrameLayout.LayoutParams(dpToPxInternal(52), dpToPxInternal(52), Gravity.START or Gravity.BOTTOM)
            backParams.leftMargin = dpToPxInternal(22)
            backParams.bottomMargin = dpToPxInternal(16)
            shelf.addView(back, backParams)
            // setContent clears the shelf fields first, so they are assigned only after it
            // returns.
            shelfContainer = setContent(shelf, "shelf", fadeIn)
            shelfLayout = shelf
            shelfView = list
            progressBar = bar
            layoutUpdater = { rebuildShelfToolbar(shelf, lastKey, toolbarShell) }
            // Restores the scroll position saved before the shelf was last left; a null state
            // leaves the list at its start.
            list.layoutManager?.onRestoreInstanceState(scrollState)
        }
        val bar = progressBar
        bar?.visibility = if (sorted) View.GONE else View.VISIBLE
        // Starts a new load for every call, whether the shelf was rebuilt or reused.
        loadJob = launchJob(ShelfLoadTask(this, bar, null))
    }

    /**
     * Rebuilds the shelf toolbar: heading image, hint text, an optional cancel button and the add
     * or done button. Width comes from the laid-out shelf, or before layout from the screen width
     * capped at 560 dp.
     */
    fun rebuildShelfToolbar(shelf: ShelfScreenLayout, lastKey: ObjectRef<List<Any>>, toolbarShell: FrameLayout) {
        val safeWidth = shelf.width.takeIf { it > 0 }
        val widthDp = if (safeWidth != null) {
            safeWidth / activity.resources.displayMetrics.density
        } else {
            val screenWidth = activity.resources.displayMetrics.widthPixels / activity.resources.displayMetrics.density
            if (screenWidth > 560f) 560f else screenWidth
        }
        val columnWidth = ((widthDp - 63) / 2f).toDouble()
        val shrunk = columnWidth - 10
        // Side margin in dp derived from the column width. With columnWidth 174: shrunk is 164,
        // columnWidth/1.0571… is about 164.6, the min is 164, times 0.9428… gives about 154.6, and
        // 22 + (174 - 154.6) / 2 is about 31.7.
        val sideMargin = 22f +
            ((columnWidth - min(if (shrunk < 0.0) 0.0 else shrunk, columnWidth / 1.0571428571428572) * 0.9428571428571428) / 2).toFloat()
        // The toolbar is only rebuilt when one of these inputs changed.
        val key = listOf(sorted, shownItems.size, reordering, widthDp)
        if (lastKey.element == key) return
        lastKey.element = key
        // Every toolbar view is recreated from scratch; nothing from the previous build is reused.
        toolbarShell.removeAllViews()

        val assetName = jsonStrings.json.getJSONObject("headings")
            .getJSONObject(resolveLanguage()).getJSONObject("library")
            .getString("asset")
        val headingImage = jsonStrings.loadBitmap(assetName)
        val headingView = ImageView(activity).apply {
            setImageBitmap(headingImage)
            if (colorScheme.dark) setColorFilter(colorScheme.iconTint)
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = jsonStrings.json.getJSONObject("headings")
                .getJSONObject(resolveLanguage()).getJSONObject("library")
                .getString("text")
        }
        // The heading is drawn 50.4 dp tall at its aspect ratio; a 400x120 image gives a width of
        // 168 dp.
        val headingWidth = headingImage.width.toFloat() / headingImage.height * 50.4f
        // Room left for the heading after both margins and the buttons (122 dp while reordering,
        // 64 dp otherwise). If the room is smaller than the heading width, scale drops below 1,
        // and negative room becomes 0.
        val available = widthDp - sideMargin * 2 - (if (reordering) 122 else 64)
        val scale = min(1f, (if (available < 0f) 0f else available) / headingWidth)
        val headingHeight = scale * 50.4f
        toolbarShell.addView(
            headingView,
            FrameLayout.LayoutParams(
                dpToPxInternal(headingWidth * scale),
                dpToPxInternal(headingHeight),
            ).apply { leftMargin = dpToPxInternal(sideMargin); topMargin = dpToPxInternal((50.4f - headingHeight) / 2 + 14) },
        )

        // Before the first load finishes and outside reordering, the hint is empty.
        val hint = when {
            reordering -> stringsRes.A("reorderHint")
            sorted -> stringsRes.r(shownItems.size, "books")
            else -> ""
        }

        val fallbackColor = Color.rgb(107, 107, 107)
        val hintColor = if (colorScheme.dark) colorScheme.textColor else fallbackColor
        val hintView = TextView(activity).apply {
            text = hint
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(hintColor)
            includeFontPadding = false
        }
        toolbarShell.addView(
            hintView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPxInternal(20)).apply {
                leftMargin = dpToPxInternal(sideMargin)
                topMargin = dpToPxInternal(70)
            },
        )

        if (reordering) {
            val cancelButton = ActionButton(activity, "x", stringsRes.A("cancel"), dark = colorScheme.dark, click = StringsCallback(this, 4))
            toolbarShell.addView(
                cancelButton,
                FrameLayout.LayoutParams(dpToPxInternal(48), dpToPxInternal(48), Gravity.END).apply {
                    // The cancel button sits 58 dp further in from the end than the action button,
                    // leaving space for the action button beside it.
                    rightMargin = dpToPxInternal(58 + sideMargin); topMargin = dpToPxInternal(15)
                },
            )
        }

        val icon = if (reordering) "check" else "plus"
        val label = stringsRes.A(if (reordering) "done" else "newNotebook")
        // Uses selection as the debouncer, the same object for every rebuild, so its state carries
        // over when the toolbar is recreated.
        val actionButton = ActionButton(
            activity,
            icon,
            label,
            debouncer = selection,
            dark = colorScheme.dark,
            click = StringsCallback(this, 5),
        )
        toolbarShell.addView(
            actionButton,
            FrameLayout.LayoutParams(dpToPxInternal(48), dpToPxInternal(48), Gravity.END).apply {
                rightMargin = dpToPxInternal(sideMargin); topMargin = dpToPxInternal(15)
            },
        )
    }

    /**
     * Replaces the container's content with content and records target as the screen; returns the
     * view actually added to the container. Shelf references are dropped when the target is the
     * shelf or when leaving the shelf for the editor; opening the reader keeps them for
     * closeReader.
     */
    fun setContent(content: ViewGroup, target: String, animated: Boolean): FrameLayout {
        coverTransition?.detach()
        if (target == "shelf" || screen == "shelf" && target != "reader") {
            coverTransition = null
            val shelf = shelfView
            if (shelf != null) {
                shelf.touchHelper.attachToRecyclerView(null)
                shelf.scope.cancel()
            }
            shelfView = null
            shelfContainer = null
            shelfLayout = null
            emptyView = null
            progressBar = null
            layoutUpdater = null
        }
        // Any open reader is released on every switch, including reader to reader.
        reader?.release()
        reader = null
        screen = target
        if (target != "editor") {
            editor = null
        }
        // The reader fills the whole width; other screens are centered with a maximum width.
        val layout = if (target == "reader") {
            content as FrameLayout
        } else {
            CenteredWidthLayout(activity, content, if (target == "shelf") 560 else 640)
        }
        container.removeAllViews()
        container.addView(layout, FrameLayout.LayoutParams(-1, -1))
        layout.setBackgroundColor(colorScheme.background)
        content.setBackgroundColor(colorScheme.background)
        // The fade is skipped when the system animator duration scale is 0, meaning animations are
        // turned off in settings.
        if (animated && Settings.Global.getFloat(activity.contentResolver, "animator_duration_scale", 1f) > 0f) {
            content.alpha = 0f
            content.animate().alpha(1f).setDuration(200L).start()
        }
        return layout
    }
}
