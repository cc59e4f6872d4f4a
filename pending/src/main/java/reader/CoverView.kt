/*
 * A FrameLayout that acts as the notebook reader screen, holding a page-flip view, top and bottom
 * bars, a cover image with its shadow and hint, a loading spinner, and the dialogs for contents,
 * entry lists and storage errors. onMeasure and onLayout place every child by hand with fixed dp
 * sizes. dispatchTouchEvent turns a horizontal drag on the shown cover into requestPage(-1) and
 * hides that gesture from the children. Flags such as coverShown, activeAnimation, coverAnimating
 * and awaitingLoad are shared by the touch, cover and flip paths, and canFlip reads all of them.
 * Work runs as coroutines on scope, and release cancels them before launching one last CoverLoader
 * task.
 */
package reader

import android.content.Context
import android.content.res.Configuration
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import dev.obtafen.ui.A5PaperStyle
import dev.obtafen.ui.CoverPreviewShadow
import dev.obtafen.ui.CoverRenderer

import androidx.work.impl.model.l_2
import androidx.work.impl.model.x_2

import app.callbacks.EntryClickListener
import functions.LayoutPolicy
import paging.PageSource
import app.notebook.DiaryFileResolver
import app.notebook.ui.ActionButton
import app.notebook.ui.BitmapSource
import app.notebook.ui.MediaCache
import app.notebook.ui.PageLayoutOptions

import java.text.DateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import notebook.Notebook
import notebook.NotebookCache
import notebook.NotebookCallbacks
import notebook.NotebookEntry
import notebook.NotebookReadingPreferences
import notebook.ReadingAnchor

class CoverView(context: Context) : FrameLayout(context) {
    /**
     * canFlip only allows a flip while this is true.
     */
    var awaitingLoad: Boolean
    var activeLoader: MediaCache?
    var isAttached: Boolean
    var renderJob: Job?
    var lastEntryId: String?
    var animateChanges: Boolean
    /**
     * clearPendingSnap resets this flag and calls hideLoading only when the flag was set.
     */
    var advancePending: Boolean
    var coverImage: ImageView?
    var isCoverTransitioning: Boolean
    /**
     * goToPage clears this before it moves to a page.
     */
    var pendingIndex: Int?
    var exitJob: Job?
    var lastPageLabel: TextView?
    var closeCallback: Job?
    var exportDialog: ExportDialog?
    var isDragging: Boolean
    /**
     * dispatchTouchEvent sets this on ACTION_DOWN and clears it on ACTION_UP or ACTION_CANCEL, so
     * it is true while a finger is down. canFlip refuses while it is set.
     */
    var coverAnimating: Boolean
    /**
     * Recorded on ACTION_DOWN so that ACTION_UP can measure how far the gesture moved.
     */
    var dragStartX: Float
    var dragStartY: Float
    /**
     * True only for a gesture that began below the top bar while the cover was shown and no
     * animation was running. It decides whether that gesture's ACTION_UP is consumed as a cover
     * swipe.
     */
    var hasCover: Boolean
    /**
     * Holds the open contents dialog; showContents does nothing while this is non-null, so at most
     * one such dialog exists.
     */
    var activeCover: NotebookCalendarDialog?
    var infoDialog: NotebookDialogCompat?
    var activeAnimation: CoverAnimationView?
    var pendingPair: Pair<*, *>?
    var loadJob: Job?
    var coverJob: Job?
    var coverBitmaps: Pair<*, *>?
    val activity: NotebookActivity
    var book: Notebook
    val dataSource: DiaryFileResolver
    val coverRenderer: CoverRenderer
    val loader: l_2
    val scope: CoroutineScope
    val callbacks: NotebookCallbacks
    val coroutineScope: BackupFiles
    val hasCoverDetails: Boolean
    val layoutPolicy: LayoutPolicy
    val database: x_2
    val primarySource: PageSource
    val secondarySource: PageSource
    val animator: EntryCache
    val pool: ThemeColors
    val clickRunnable: HideRunnable
    /**
     * openCover builds a cover animation through showCurrentPage only when this is true.
     */
    var canSwipe: Boolean
    var coverShown: Boolean
    val transitionCover: ImageView
    val coverShadow: CoverPreviewShadow
    val coverHint: TextView
    val topBar: FrameLayout
    val bottomBar: FrameLayout
    val pageView: PageFlipView
    val bottomBarRow: LinearLayout
    val paperStyle: A5PaperStyle
    val footerLabel: TextView
    val previousButton: ActionButton
    val nextButton: ActionButton
    val contentTextView: TextView
    val bottomLabel: TextView
    val contentsButton: TextView
    val editButton: TextView
    var layoutState: NotebookReadingPreferences
    var pageList: List<NotebookEntry>
    var pages: List<BitmapSource>
    var anchorPosition: ReadingAnchor?
    val contentRepo: NotebookCache
    val entryMap: LinkedHashMap<*, *>
    val loadingSpinner: ProgressBar
    val videoController: NotebookVideoController
    /**
     * Focus changes resume reading only while this is set, and canFlip also requires it.
     */
    var readerActive: Boolean

    /**
     * Page numbers are 1-based, and the total shows as "…" while animateChanges is set. Example:
     * index 0 of 5 pages gives "1 / 5", with previous disabled and next enabled; at index 4, next
     * is disabled. With no pages, lastIndex is -1, so next stays disabled.
     */
    fun updatePageIndicator() {
        val pageNum = pageView.index + 1
        val total = if (animateChanges) "…" else pages.size.toString()
        pageView.tag = "readerPage-$pageNum / $total"
        // stateDescription exists only from API 30, so older devices get the footer text alone.
        if (Build.VERSION.SDK_INT >= 30) {
            pageView.stateDescription = "$pageNum / $total"
        }
        footerLabel.text = "$pageNum / $total"
        previousButton.isEnabled = pageView.index > 0
        nextButton.isEnabled = pageView.index < pages.lastIndex
        previousButton.invalidate()
        nextButton.invalidate()
    }

    /**
     * Pauses media and cancels any pending exitJob so it cannot run after OpenBookTask, which
     * receives the callback.
     */
    fun openBook(callback: Function0<Any?>) {
        setMediaPlaybackActive(false)
        exitJob?.cancel()
        scope.launch(block = OpenBookTask(this, callback))
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            coverAnimating = false
        }
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            coverAnimating = true
            clearPendingSnap()
            cancelSwipe()
            dragStartX = event.x
            dragStartY = event.y
            // Decided once per gesture at ACTION_DOWN. Touches on the top bar, on open pages or
            // during an animation never count as a cover drag.
            hasCover = coverShown && activeAnimation == null && event.y > topBar.bottom
        }
        // A drag on the closed cover below the top bar is consumed here instead of reaching the children.
        if (hasCover && event.actionMasked == MotionEvent.ACTION_UP) {
            val dx = event.x - dragStartX
            val dy = event.y - dragStartY
            hasCover = false
            // Movement past the system touch slop on either axis counts as a drag; smaller
            // movement falls through as a normal tap.
            if (Math.abs(dx) > ViewConfiguration.get(activity).scaledTouchSlop ||
                Math.abs(dy) > ViewConfiguration.get(activity).scaledTouchSlop) {
                // Children saw the ACTION_DOWN, so a synthetic ACTION_CANCEL makes them drop the
                // gesture instead of treating the lift as a click.
                val cancel = MotionEvent.obtain(event)
                cancel.action = MotionEvent.ACTION_CANCEL
                super.dispatchTouchEvent(cancel)
                cancel.recycle()
                // Requires a leftward move of more than 44dp that is mostly horizontal, |dx| >
                // 1.3·|dy|. Example at density 2: dx = -100 px and dy = 60 px gives 100 > 88 and
                // 100 > 78, so a page is requested. With dy = 80 px, 100 > 104 fails.
                if (dx < -dpToPx(44) && Math.abs(dx) > Math.abs(dy) * 1.3f) {
                    requestPage(-1)
                }
                // Any drag past the slop is consumed here, even one that did not qualify as a
                // swipe.
                return true
            }
        }
        if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
            hasCover = false
        }
        // While hasCover holds, for example during ACTION_MOVE, the event counts as handled even
        // if no child took it, so the rest of the gesture keeps arriving here.
        val handled = super.dispatchTouchEvent(event) || hasCover
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            post(HideRunnable(this, 0))
        }
        return handled
    }

    /**
     * Every condition must hold. That includes an enabled reading setting, no finger down, pages
     * not turning, a focused and shown window, and not being on the last page.
     */
    fun canFlip(): Boolean {
        return layoutState.reading.enabled && readerActive && !coverAnimating && !isDragging && !coverShown && awaitingLoad && !isCoverTransitioning && !animateChanges && activeAnimation == null && !pageView.isTurning && isAttachedToWindow && hasWindowFocus() && isShown && pageView.index < pages.lastIndex
    }

    fun cancelSwipe() {
        closeCallback?.cancel()
        closeCallback = null
    }

    fun clearPendingSnap() {
        if (advancePending) {
            advancePending = false
            hideLoading()
        }
    }

    /**
     * If the cover is already shown, or no animation can be built, coroutineScope is invoked right
     * away. Otherwise the cover animation runs from progress 1 to 0, and video is paused first.
     */
    fun openCover() {
        lastEntryId = null
        setMediaPlaybackActive(true)
        clearPendingSnap()
        if (activeAnimation != null) return
        if (coverShown) {
            coroutineScope.invoke()
            return
        }
        val animation = if (canSwipe) showCurrentPage() else null
        if (animation == null) {
            coroutineScope.invoke()
            return
        }
        // Any pending closeCallback job is cancelled before the animation takes over.
        cancelSwipe()
        activeAnimation = animation
        videoController.pause()
        animation.setProgress(1.0)
        animation.animateTo(0.0, PlayEntryListener(this, animation, 1))
    }

    fun showContents() {
        if (activeCover != null) return
        removeCallbacks(clickRunnable)
        // The current entry comes from the visible page header, falling back to the saved anchor
        // when that page has none.
        val currentEntryId = pages.getOrNull(pageView.index)?.header?.entryId ?: anchorPosition?.entryId
        val simpleListener = ChapterListener(this, 3)
        val dialog = NotebookCalendarDialog(activity, contentRepo, currentEntryId, loader, simpleListener)
        activeCover = dialog
        dialog.setChapters(entryMap.toList(), true)
        setMediaPlaybackActive(false)
        dialog.setOnDismissListener(DismissListener(this, 0))
        dialog.show()
    }

    // Tears down dialogs, running jobs, video playback and page resources.
    fun release() {
        // Jobs and cover bitmaps go first so nothing new lands on the view while it is being torn
        // down.
        coverJob?.cancel()
        coverBitmaps = null
        loadJob?.cancel()
        anchorPosition?.let {
            // UNDISPATCHED starts the save at once, on this thread, up to its first suspension,
            // before the rest of the teardown runs.
            scope.launch(start = CoroutineStart.UNDISPATCHED, block = SaveRunnable(this, it))
        }
        // Setting isDragging keeps canFlip false from now on.
        isDragging = true
        contentRepo.generation++
        contentRepo.loadJob?.cancel()
        contentRepo.loadJob = null
        contentRepo.clear()
        lastEntryId = null
        cancelSwipe()
        // Each listener is removed before dismiss so that dismissing does not call back into this
        // torn-down view.
        exportDialog?.setOnDismissListener(null)
        exportDialog?.dismiss()
        exportDialog = null
        infoDialog?.setOnDismissListener(null)
        infoDialog?.dismiss()
        infoDialog = null
        activeCover?.setOnDismissListener(null)
        activeCover?.dismiss()
        activeCover = null
        activeAnimation?.let { anim ->
            anim.animator?.cancel()
            anim.animator = null
            anim.resetViews()
        }
        // The exit and render jobs are captured, cancelled, and then handed with the old loader to
        // the final CoverLoader task after the fields are cleared.
        val exitToJoin = exitJob
        val renderToJoin = renderJob
        exitToJoin?.cancel()
        renderToJoin?.cancel()
        hideLoading()
        // Video teardown marks the controller released, stops playback, cancels its scope,
        // unregisters it from the application, detaches its texture view and releases the surface.
        videoController.released = true
        videoController.stopPlayback()
        videoController.scope.cancel()
        val hostActivity = videoController.activity
        hostActivity.application.unregisterActivityLifecycleCallbacks(videoController)
        hostActivity.application.unregisterComponentCallbacks(videoController)
        val textureView = videoController.textureView
        textureView.surfaceTextureListener = null
        videoController.container.removeView(textureView)
        videoController.surface?.release()
        videoController.surface = null
        // Page view cleanup stops the animation, recycles its resources and the velocity tracker,
        // and empties the mesh items.
        pageView.stopAnimation()
        pageView.recycle()
        pageView.pageListener = null
        pageView.velocityTracker?.recycle()
        pageView.velocityTracker = null
        val meshView = pageView.meshView
        meshView.items = emptyList()
        meshView.refresh()
        removeCallbacks(clickRunnable)
        pendingPair = null
        val loaderRef = activeLoader
        activeLoader = null
        scope.launch(start = CoroutineStart.UNDISPATCHED, block = CoverLoader(exitToJoin, renderToJoin, loaderRef))
    }

    /**
     * The result is truncated toward zero. Example: 44dp at density 2.625 is 115.5, which gives
     * 115 px.
     */
    fun dpToPx(dp: Number): Int {
        return (dp.toFloat() * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Collects the header entry id and then each block's entryID, keeps the first of any
     * duplicates, and maps the ids to pageList entries, dropping unknown ids. If no entry matches,
     * nothing is shown.
     */
    fun showEntryList() {
        if (coverShown) return
        val page = pages.getOrNull(pageView.index) ?: return
        val blockIds = page.content.blocks.map { it.json.getString("entryID") }
        val orderedIds = (listOfNotNull(page.header.entryId) + blockIds).distinct()
        val sorted = orderedIds.mapNotNull { id ->
            pageList.firstOrNull { it.id == id }
        }
        if (sorted.isEmpty()) return

        setMediaPlaybackActive(false)
        val prov = loader
        // Dates are formatted as medium date and short time in the locale given by the layout
        // options' languageTag.
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.forLanguageTag((prov.b as PageLayoutOptions).languageTag))
        // This flag is shared by every row click listener and the dismiss listener of the same
        // dialog.
        val ref = Ref.BooleanRef()
        val dialog = NotebookDialog(
            activity,
            prov.A("editEntry"),
            prov.A("close"),
            darkMode = (prov.b as PageLayoutOptions).darkMode,
        )

        sorted.forEach { entry ->
            val title = entry.title.ifEmpty { prov.A("contentsUntitled") }
            val dateStr = dateFormat.format(Date(entry.date))
            val rowClickListener = EntryClickListener(ref, dialog, this, entry, 5)
            dialog.messageContainer.addView(
                dialog.createRow(title, "book", null, dateStr, rowClickListener)
            )
        }

        dialog.setOnDismissListener(EntryDismissListener(ref, 3, this))
        dialog.show()
    }

    /**
     * If the Throwable has no message, the body is empty. No dialog opens once the activity is
     * finishing.
     */
    fun showStorageError(message: Throwable) {
        val prov = loader
        val title = prov.A("storageError")
        val body = message.message ?: ""
        val close = prov.A("close")
        if (!activity.isFinishing) {
            NotebookDialog.showMessageDialog(
                activity,
                title,
                body,
                close,
                (prov.b as PageLayoutOptions).darkMode,
                "warning"
            )
        }
    }

    /**
     * A negative index means restore: it stays on the current page when rememberPosition is set,
     * and goes to page 0 otherwise. Example: -1 without rememberPosition jumps to 0. The anchor is
     * then taken from the page actually shown.
     */
    fun goToPage(index: Int) {
        if (coverBitmaps == null) return
        pendingIndex = null
        hideLoading()
        if (pages.isNotEmpty()) {
            var newIndex = index
            if (newIndex < 0) {
                newIndex = if (layoutState.rememberPosition) pageView.index else 0
            }
            if (pageView.index != newIndex) {
                pageView.jumpToPage(newIndex)
            }
            anchorPosition = pages[pageView.index].content.toAnchor()
        }

        // An empty pageList reports onEmpty and returns before coverShown is cleared, so the cover
        // stays up.
        if (pageList.isEmpty()) {
            callbacks.onEmpty.invoke(book)
            return
        }
        coverShown = false
        updateControls()
        startCoverOpen()
    }

    /**
     * Only one hint exists at a time, and none is shown while animateChanges is set. It fades in
     * over 180 ms, and HintRunnable is posted after 1500 ms.
     */
    fun showLastPageHint() {
        if (animateChanges || lastPageLabel != null) return
        val hint = TextView(activity)
        hint.text = loader.A("lastPage")
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        // In light mode the text and background use fixed ARGB colours; in dark mode they use the
        // theme pool's colours.
        hint.setTextColor(if (pool.isDark) pool.textColor else -12303292)
        hint.gravity = Gravity.CENTER
        hint.setPadding(dpToPx(17), 0, dpToPx(17), 0)
        val bg = GradientDrawable()
        bg.setColor(if (pool.isDark) pool.surfaceColor else -218893325)
        bg.cornerRadius = dpToPx(18).toFloat()
        hint.background = bg
        hint.elevation = dpToPx(2).toFloat()
        // It is measured at most the view's width and exactly 36dp tall, as onMeasure does again
        // later. onLayout re-centres it horizontally.
        hint.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(dpToPx(36), View.MeasureSpec.EXACTLY)
        )
        val top = pageView.top + dpToPx(pageView.pageBottom - 54)
        val layoutParams = FrameLayout.LayoutParams(hint.measuredWidth, dpToPx(36))
        layoutParams.leftMargin = (layoutParams.width - hint.measuredWidth) / 2
        layoutParams.topMargin = top
        addView(hint, layoutParams)
        lastPageLabel = hint
        announceForAccessibility(hint.text)
        hint.alpha = 0f
        hint.animate().alpha(1f).setDuration(180).start()
        postDelayed(HintRunnable(hint, this), 1500)
    }

    /**
     * Detaching stops queued clicks, the page animation, the swipe job and video, so none of them
     * runs while the view is off-window.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(clickRunnable)
        pendingPair = null
        pageView.stopAnimation()
        cancelSwipe()
        videoController.pause()
        super.onDetachedFromWindow()
    }

    /**
     * Each spec's size is taken whatever its mode. A two-page spread is used only when the view is
     * at least 600dp wide in landscape.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        val shouldFlip = width >= dpToPx(600) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        pageView.setCenterSpread(shouldFlip)
        coverImage?.let { measureExactly(it, width, height) }
        activeAnimation?.let { measureExactly(it, width, height) }
        measureExactly(loadingSpinner, dpToPx(36), dpToPx(36))
        measureExactly(topBar, width, dpToPx(56))
        measureExactly(bottomBar, width - dpToPx(40), dpToPx(44))
        measureExactly(bottomBarRow, minOf(width - dpToPx(40), dpToPx(282)), dpToPx(40))
        // The reader area is the height minus the 56dp top bar and a bottom reserve of 24dp below
        // 480dp of height, or 88dp otherwise. Example at density 1 with height 800: 800 − 56 − 88
        // = 656.
        val readerHeight = height - dpToPx(56) - dpToPx(if (height < dpToPx(480)) 24 else 88)
        measureExactly(pageView, width, readerHeight)
        measureExactly(contentTextView, width, readerHeight)
        measureExactly(bottomLabel, dpToPx(140), dpToPx(44))
        measureExactly(previousButton, dpToPx(44), dpToPx(44))
        measureExactly(nextButton, dpToPx(44), dpToPx(44))
        measureExactly(footerLabel, dpToPx(64), dpToPx(44))
        measureExactly(contentsButton, dpToPx(70), dpToPx(44))
        measureExactly(editButton, dpToPx(85), dpToPx(44))
        lastPageLabel?.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(dpToPx(36), View.MeasureSpec.EXACTLY)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = width
        val h = height
        loadingSpinner.layout((w - dpToPx(36)) / 2, (h - dpToPx(36)) / 2, (w + dpToPx(36)) / 2, (h + dpToPx(36)) / 2)
        topBar.layout(0, 0, w, dpToPx(56))
        bottomBar.layout(dpToPx(20), h - dpToPx(88), w - dpToPx(20), h - dpToPx(44))
        bottomLabel.layout((w - dpToPx(140)) / 2, h - dpToPx(44), (w + dpToPx(140)) / 2, h)
        val rowWidth = bottomBarRow.measuredWidth
        bottomBarRow.layout((w - rowWidth) / 2, dpToPx(60), (w + rowWidth) / 2, dpToPx(100))
        coverImage?.layout(0, 0, width, height)
        activeAnimation?.layout(0, 0, width, height)
        // The bottom edge is clamped to at least 56dp, so the page view never gets a negative
        // height on very short screens.
        val pageTop = maxOf(dpToPx(56), h - dpToPx(if (h < dpToPx(480)) 24 else 88))
        pageView.layout(0, dpToPx(56), w, pageTop)
        contentTextView.layout(0, dpToPx(56), w, pageTop)

        // The button positions come from half of bottomBar's width. The 64dp footer sits centred,
        // with 44dp buttons from 36dp to 80dp either side of that centre.
        val controlWidth = bottomBar.width / 2
        previousButton.layout(controlWidth - dpToPx(80), 0, controlWidth - dpToPx(36), dpToPx(44))
        nextButton.layout(controlWidth + dpToPx(36), 0, controlWidth + dpToPx(80), dpToPx(44))
        footerLabel.layout(controlWidth - dpToPx(32), 0, controlWidth + dpToPx(32), dpToPx(44))
        contentsButton.layout(0, 0, dpToPx(70), dpToPx(44))
        editButton.layout(bottomBar.width - dpToPx(85), 0, bottomBar.width, dpToPx(44))

        lastPageLabel?.let {
            val params = it.layoutParams as FrameLayout.LayoutParams
            val left = (w - it.measuredWidth) / 2
            val top = params.topMargin
            val right = left + it.measuredWidth
            val bottom = params.topMargin + dpToPx(36)
            it.layout(left, top, right, bottom)
        }

        // pageView's right cover rect is moved into this view's coordinates and then shifted to be
        // centred horizontally. Example: w = 1000, width 400, left 550 gives an offset of −250, so
        // left becomes 300.
        val cover = RectF(pageView.rightCoverRect)
        cover.offset(pageView.left.toFloat(), pageView.top.toFloat())
        cover.offset((w - cover.width()) / 2f - cover.left, 0f)
        // transitionCover is measured here rather than in onMeasure because its size depends on
        // the laid-out page view.
        transitionCover.measure(
            View.MeasureSpec.makeMeasureSpec(cover.width().toInt(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(cover.height().toInt(), View.MeasureSpec.EXACTLY)
        )
        transitionCover.layout(cover.left.toInt(), cover.top.toInt(), cover.right.toInt(), cover.bottom.toInt())

        if (coverShown) {
            // While the cover shows, the spinner sits 10dp below it, but never lower than 44dp
            // above the bottom.
            val logoTop = minOf(cover.bottom.toInt() + dpToPx(10), h - dpToPx(44))
            loadingSpinner.layout((w - dpToPx(36)) / 2, logoTop, (w + dpToPx(36)) / 2, logoTop + dpToPx(36))
        }

        coverShadow.layout(0, 0, w, h)
        coverShadow.setCoverRect(cover, book.cover.style().shadow())

        // The hint sits 24dp below the cover, clamped so it stays at least 88dp above the bottom.
        val hintTop = minOf(cover.bottom.toInt() + dpToPx(24), h - dpToPx(88))
        coverHint.measure(View.MeasureSpec.makeMeasureSpec(w - dpToPx(40), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dpToPx(44), View.MeasureSpec.EXACTLY))
        coverHint.layout(dpToPx(20), hintTop, w - dpToPx(20), hintTop + dpToPx(44))

        layoutPages()
        updateControls()

        if (coverShown) {
            // Removing clickRunnable before posting it keeps a single copy queued after each
            // layout pass while the cover shows.
            removeCallbacks(clickRunnable)
            post(clickRunnable)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus resumes video and reading only when the reader is active with the cover closed;
        // any other change cancels the swipe and pauses video.
        if (hasFocus && readerActive && !coverShown) {
            videoController.resume()
            resumeReading()
            return
        }
        cancelSwipe()
        videoController.pause()
    }

    fun reloadBook() {
        // The old cover job and its bitmaps are dropped before ReloadBlock starts for the current
        // book, which means goToPage does nothing until coverBitmaps is set again.
        coverJob?.cancel()
        coverBitmaps = null
        pendingPair = null
        coverJob = scope.launch(block = ReloadBlock(this, book))
    }
}
