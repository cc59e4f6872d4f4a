/*
 * Shows cloud-sync progress as a floating overlay: a round button in the bottom-right corner holds
 * a state icon and a turning overlay, and tapping it opens a glass panel above it with a title,
 * percent, progress bar, detail rows and an error action. Callers attach the bar to an activity's
 * content view, then drive it with reset, updateProgress or showError. Each of those sets the
 * state through setState and then rebuilds the panel's text through showMessage. The fields state,
 * progress, expanded and darkMode are shared by updateColors, updateSpinner, updatePanelWidth and
 * updateProgressWidth, which re-derive colours, rotation and widths from them. attach installs a
 * wrapping window callback and a back-press callback, and detach undoes both; attach calls detach
 * first, so moving the bar to another activity needs no separate call.
 */
package com.lp.diary.time.lock.feature.sync

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.updateLayoutParams
import androidx.work.impl.model.f
import app.callbacks.BackPressCallback
import app.glass.GlassEdgeDrawable
import app.teltador.DispatchingAction
import app.progress2.ProgressDetail
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import androidx.core.view.ViewCompat
import com.lp.common.cloud.data.alipan.GarroFenTemporaryAuthCheckException
import com.lp.common.core.base.contract.ProgressAction
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import java.text.NumberFormat
import java.util.Date
import kotlin.math.min

/**
 * The bar fills its parent and turns child clipping off, so the shadows and scale animations of
 * the panel and button are not cut at its bounds.
 */
class SyncBar(context: Context) : FrameLayout(context) {

    /**
     * The round 46 dp button; with the 23 dp corner radius of its drawable it is drawn as a
     * circle.
     */
    private val container = FrameLayout(context).apply {
        id = R.id.conflict_sync_bar
    }
    private val stateIcon = ImageView(context)
    private val spinnerIcon = ImageView(context)
    /**
     * The expandable panel; it is created collapsed and is shown only through setExpanded.
     */
    private val panel = SyncScrollView(context, this)
    /**
     * The button and panel each get their own drawable, so updateColors can recolour both without
     * sharing state between them.
     */
    private val containerBackground = GlassEdgeDrawable(AppUtils.dpToPxFloat(23))
    private val panelBackground = GlassEdgeDrawable(AppUtils.dpToPxFloat(23))
    private val titleView: TextView
    private val detailView: TextView
    private val secondaryView: TextView
    private val detailsList: LinearLayout
    private val progressTrack = FrameLayout(context)
    private val progressFill = View(context)
    private val actionButton: Button
    private val percentView: TextView
    /**
     * This callback is enabled only while the panel is expanded (see setExpanded), so while
     * collapsed the back press goes to other handlers.
     */
    private val backPressCallback = BackPressCallback(11, this, false)

    /**
     * Fraction in 0..1; updateProgress keeps it from moving backwards unless the done flag is set.
     */
    private var progress = 0f
    private var expanded = false
    /**
     * Starts as SYNC, but setState still runs from reset because the state icon has no drawable
     * yet.
     */
    private var state = SyncState.SYNC
    private var hostActivity: AppCompatActivity? = null
    /**
     * The window callback in place before attach; detach puts it back.
     */
    private var savedWindowCallback: Window.Callback? = null
    private var wrappedCallback: SyncBarTouchCallback? = null
    private var errorInfo: SyncErrorState? = null
    /**
     * Non-null only while the endless rotation runs; updateSpinner and onDetachedFromWindow clear
     * it.
     */
    private var spinAnimator: ObjectAnimator? = null
    /**
     * Cached result of the last theme check; showMessage compares against it to decide whether to
     * recolour.
     */
    private var darkMode = false

    init {
        clipChildren = false
        clipToPadding = false

        container.background = containerBackground
        container.elevation = AppUtils.dpToPxFloat(4)
        container.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES

        stateIcon.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        spinnerIcon.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        // Both icons are centred in the same 24 dp square; the spinner, added second, draws over
        // the state icon.
        container.addView(
            stateIcon,
            FrameLayout.LayoutParams(AppUtils.dpToPx(24), AppUtils.dpToPx(24), Gravity.CENTER)
        )
        container.addView(
            spinnerIcon,
            FrameLayout.LayoutParams(AppUtils.dpToPx(24), AppUtils.dpToPx(24), Gravity.CENTER)
        )
        container.setOnClickListener { toggleExpanded() }

        panel.background = panelBackground
        panel.elevation = AppUtils.dpToPxFloat(4)
        panel.isVerticalScrollBarEnabled = false
        panel.isClickable = true
        // The panel starts hidden to match expanded = false.
        panel.visibility = GONE

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                AppUtils.dpToPx(16),
                AppUtils.dpToPx(14),
                AppUtils.dpToPx(16),
                AppUtils.dpToPx(16)
            )
        }
        val header = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        titleView = createTextView(16, bold = true)
        percentView = createTextView(15, bold = true).apply { id = R.id.sync_bar_ios_percent }
        // Zero width with weight 1 lets the title take all space the percent text leaves over,
        // which keeps the percent at the right edge.
        header.addView(titleView, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        header.addView(
            percentView,
            LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                marginStart = AppUtils.dpToPx(8)
            }
        )
        content.addView(header)

        // The fill starts at zero width; updateProgressWidth sets it from the track width times
        // progress.
        progressTrack.addView(
            progressFill,
            FrameLayout.LayoutParams(0, MATCH_PARENT, Gravity.START)
        )
        // Only a change of track width matters for the fill, so moves that keep the width do not
        // trigger a resize.
        progressTrack.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (right - left != oldRight - oldLeft) {
                updateProgressWidth()
            }
        }
        content.addView(
            progressTrack,
            LinearLayout.LayoutParams(MATCH_PARENT, AppUtils.dpToPx(4)).apply {
                topMargin = AppUtils.dpToPx(8)
            }
        )

        detailView = createTextView(14, bold = false).apply { id = R.id.sync_bar_ios_detail }
        content.addView(detailView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = AppUtils.dpToPx(10)
        })
        detailsList = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        content.addView(detailsList, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = AppUtils.dpToPx(6)
        })
        secondaryView = createTextView(12, bold = false)
        content.addView(secondaryView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = AppUtils.dpToPx(5)
        })

        // An underlined button with no background, shown only in the ERROR state by showMessage.
        actionButton = Button(context).apply {
            id = R.id.conflict_sync_bar_action
            setText(R.string.conflict_sync_bar_detail)
            textSize = 14f
            isAllCaps = false
            minHeight = AppUtils.dpToPx(44)
            minimumHeight = AppUtils.dpToPx(44)
            setPadding(0, 0, AppUtils.dpToPx(8), 0)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            background = null
            paint.isUnderlineText = true
        }
        content.addView(actionButton, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        // Runs the stored error state; after reset errorInfo is null and a tap does nothing.
        actionButton.setOnClickListener { errorInfo?.run() }
        panel.addView(content, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // The panel is added before the button, so the button draws on top; the 54 dp bottom
        // margin puts the panel above the 46 dp button.
        addView(
            panel,
            FrameLayout.LayoutParams(AppUtils.dpToPx(290), WRAP_CONTENT, Gravity.BOTTOM or Gravity.RIGHT).apply {
                rightMargin = AppUtils.dpToPx(16)
                bottomMargin = AppUtils.dpToPx(54)
            }
        )
        addView(
            container,
            FrameLayout.LayoutParams(
                AppUtils.dpToPx(46),
                AppUtils.dpToPx(46),
                Gravity.BOTTOM or Gravity.RIGHT
            ).apply {
                rightMargin = AppUtils.dpToPx(16)
            }
        )

        // Colours are set once here; reset then loads the first icon and the preparing text.
        updateColors()
        reset()
    }

    /**
     * Builds the plain text views used both for the header and for each detail row.
     */
    fun createTextView(sizeSp: Int, bold: Boolean): TextView {
        return TextView(context).apply {
            textSize = sizeSp.toFloat()
            if (bold) setTypeface(Typeface.DEFAULT_BOLD)
        }
    }

    /**
     * Moves the button and panel together when the bottom inset changes; the panel's margin is
     * computed from the same inset value.
     */
    private fun setBottomInset(bottomPx: Int) {
        container.updateLayoutParams<FrameLayout.LayoutParams> {
            bottomMargin = bottomPx
        }
        panel.updateLayoutParams<FrameLayout.LayoutParams> {
            bottomMargin = androidx.camera.core.impl.I_2.g(54, bottomPx)
        }
    }

    private fun setState(newState: SyncState) {
        // Skips repeat calls for the same state, except when no icon has been loaded yet, as on
        // the first call from reset.
        if (state == newState && stateIcon.drawable != null) return
        state = newState
        stateIcon.setImageResource(newState.iconRes())
        // For states without an overlay the resource is 0, which leaves the spinner image empty.
        spinnerIcon.setImageResource(state.overlayIconRes())
        updateColors()
        updateSpinner()
        // In DONE the overlay fades in over 170 ms, but only when animators are on and the bar is
        // attached; otherwise any running fade is cancelled and alpha snaps to 1.
        if (state == SyncState.DONE && ValueAnimator.areAnimatorsEnabled() && isAttachedToWindow) {
            spinnerIcon.alpha = 0f
            spinnerIcon.animate().alpha(1f).setDuration(170).start()
            return
        }
        spinnerIcon.animate().cancel()
        spinnerIcon.alpha = 1f
    }

    private fun setExpanded(value: Boolean) {
        expanded = value
        // Tying the back callback to the expanded flag makes back close the open panel first.
        backPressCallback.isEnabled = value
        val titleText = titleView.text
        // TalkBack reads the current title on the button, with a separate expanded or collapsed
        // state description.
        container.contentDescription = titleText
        ViewCompat.setStateDescription(
            container,
            f.k(if (expanded) R.string.conflict_sync_bar_expanded else R.string.conflict_sync_bar_collapsed)
        )
        panel.animate().cancel()
        // When collapsed the whole panel subtree is hidden from accessibility, even while the
        // fade-out is still running.
        panel.importantForAccessibility =
            if (value) IMPORTANT_FOR_ACCESSIBILITY_AUTO else IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        if (value) {
            // Each opening starts scrolled to the top.
            panel.scrollTo(0, 0)
            panel.visibility = VISIBLE
            if (ValueAnimator.areAnimatorsEnabled()) {
                panel.alpha = 0f
                panel.scaleX = 0.92f
                panel.scaleY = 0.92f
                panel.translationY = AppUtils.dpToPxFloat(10)
                // A panel that was GONE has no valid size yet, so the pivot would be wrong; the
                // animation waits for the next layout pass.
                if (!panel.isLaidOut || panel.isLayoutRequested) {
                    panel.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View?, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            // If the panel was collapsed again before layout ran, the opening
                            // animation is skipped.
                            if (!expanded) return
                            panel.removeOnLayoutChangeListener(this)
                            // Pivot at the bottom-right corner makes the panel grow out of the
                            // corner where the button sits.
                            panel.pivotX = panel.width.toFloat()
                            panel.pivotY = panel.height.toFloat()
                            panel.animate()
                                .alpha(1f)
                                .scaleX(1f)
                                .scaleY(1f)
                                .translationY(0f)
                                .setDuration(240)
                                .start()
                        }
                    })
                } else {
                    panel.pivotX = panel.width.toFloat()
                    panel.pivotY = panel.height.toFloat()
                    panel.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0f)
                        .setDuration(240)
                        .start()
                }
            } else {
                // With animators off the panel simply appears at full size and opacity.
                resetPanelAnimation()
            }
        } else if (ValueAnimator.areAnimatorsEnabled() && panel.isShown) {
            panel.animate()
                .alpha(0f)
                .scaleX(0.92f)
                .scaleY(0.92f)
                .translationY(AppUtils.dpToPxFloat(10))
                .setDuration(170)
                .withEndAction { hidePanelIfCollapsed() }
                .start()
        } else {
            panel.visibility = GONE
            resetPanelAnimation()
        }
    }

    /**
     * Restores the transforms used by the open and close animations, so a later opening starts
     * from the identity state.
     */
    fun resetPanelAnimation() {
        panel.alpha = 1f
        panel.scaleX = 1f
        panel.scaleY = 1f
        panel.translationY = 0f
    }

    fun attach(activity: AppCompatActivity, contentView: ViewGroup, reserveBottomSpace: Boolean) {
        // Attaching again to the same activity and parent does nothing; any other target first
        // detaches from the old one.
        if (hostActivity === activity && parent === contentView) return
        detach()
        hostActivity = activity
        contentView.addView(this, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // With reserved space the bar sits flush at the bottom and ignores insets; otherwise it
        // follows the system bars.
        if (reserveBottomSpace) {
            setBottomInset(0)
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                // 7 = status, navigation and caption bars
                setBottomInset(AppUtils.dpToPx(12) + insets.getInsets(7).bottom)
                insets
            }
            // Starting margin used until the first insets arrive after requestApplyInsets.
            setBottomInset(AppUtils.dpToPx(30))
            ViewCompat.requestApplyInsets(this)
        }
        // Registered with the activity as lifecycle owner, so the dispatcher drops it when the
        // activity is destroyed.
        activity.onBackPressedDispatcher.addCallback(activity, backPressCallback)
        val window = activity.window
        // The original callback is both wrapped and saved, so events still reach it and detach can
        // restore it.
        val originalCallback = window.callback
        wrappedCallback = SyncBarTouchCallback(activity, originalCallback, this)
        savedWindowCallback = originalCallback
        window.callback = wrappedCallback
        updateColors()
    }

    fun detach() {
        // The saved callback is restored only if the window still holds this bar's wrapper, so a
        // wrapper installed later is not overwritten.
        hostActivity?.window?.takeIf { it.callback === wrappedCallback }?.let { window ->
            savedWindowCallback?.let { window.callback = it }
        }
        savedWindowCallback = null
        wrappedCallback = null
        hostActivity = null
        // Clears all hooks before leaving the parent, so a detached bar keeps no reference to the
        // old activity.
        backPressCallback.remove()
        ViewCompat.setOnApplyWindowInsetsListener(this, null)
        (parent as? ViewGroup)?.removeView(this)
    }

    fun collapse() = setExpanded(false)
    fun toggleExpanded() { setExpanded(!expanded) }
    fun hidePanelIfCollapsed() { if (!expanded) { panel.visibility = GONE; resetPanelAnimation() } }

    /**
     * Returns false for a point on the panel, the button or the overflow menu view. Otherwise it
     * returns true when there is no content view, or when the point hits no enabled, clickable
     * view in the content tree. Coordinates are screen coordinates.
     */
    fun isTouchOutside(x: Float, y: Float, activity: AppCompatActivity): Boolean {
        val location = IntArray(2)
        if (isPointInView(location, x, y, panel) ||
            isPointInView(location, x, y, container) ||
            isPointInView(location, x, y, activity.findViewById(R.id.menu_overflow_a7))
        ) return false
        val content = activity.findViewById<View>(android.R.id.content)
        return content == null || !isPointInTree(location, x, y, content)
    }

    /**
     * The location array is reused by every call in one hit test. Hidden or null views never
     * match. Rect.contains excludes the right and bottom edges, so with a view at x 100 and width
     * 50, x = 150 is outside.
     */
    fun isPointInView(location: IntArray, x: Float, y: Float, view: View?): Boolean {
        if (view == null || !view.isShown) return false
        view.getLocationOnScreen(location)
        return Rect(
            location[0],
            location[1],
            location[0] + view.width,
            location[1] + view.height
        ).contains(x.toInt(), y.toInt())
    }

    fun isPointInTree(location: IntArray, x: Float, y: Float, view: View): Boolean {
        // The bar itself is skipped, so its own full-size layer never counts as a hit in the
        // content tree.
        if (view === this || !isPointInView(location, x, y, view)) return false
        if (view is ViewGroup) {
            // Children are searched from last to first, which is top-most first in drawing order.
            for (index in view.childCount - 1 downTo 0) {
                if (isPointInTree(location, x, y, view.getChildAt(index))) return true
            }
        }
        // A view counts only when it is enabled and clickable or long-clickable; a plain container
        // under the point does not count unless one of its children does.
        return view.isEnabled && (view.isClickable || view.isLongClickable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The spinner needs isAttachedToWindow to be true, so it can only start from here after an
        // attach.
        updateSpinner()
    }

    override fun onDetachedFromWindow() {
        // The endless animator is stopped so it does not keep running against a detached view.
        spinAnimator?.cancel()
        spinAnimator = null
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The panel's width is capped by the bar's width, so it is recomputed whenever the bar is
        // resized.
        updatePanelWidth()
    }

    fun reset() {
        progress = 0f
        // Clearing errorInfo makes the action button a no-op until the next showError.
        errorInfo = null
        setState(SyncState.SYNC)
        showMessage(f.k(R.string.sync_bar_preparing))
    }

    fun updateProgress(
        value: Float,
        done: Boolean,
        progressInfo: ProgressDetail?,
        syncTimeMs: Long,
        onComplete: () -> Unit
    ) {
        // NaN, infinite and negative values are dropped without changing anything.
        if (value.isInfinite() || value.isNaN() || value < 0f) return
        // Going backwards is allowed only with done set: after 0.6, a value of 0.3 with done false
        // is ignored, and with done true it is accepted.
        if (value < progress && !done) return
        // Values above 1 are clamped, so 1.2 becomes 1.
        progress = value.coerceAtMost(1f)
        // Reaching 1 with done false switches to DONE, shows the last-sync time in the device's
        // time format and calls onComplete once per such call. With done true at 1, the bar stays
        // in SYNC at 100 percent.
        if (progress == 1f && !done) {
            setState(SyncState.DONE)
            val time = DateFormat.getTimeFormat(context).format(Date(syncTimeMs))
            showMessage(
                f.k(R.string.sync_bar_complete),
                secondary = String.format(f.k(R.string.sync_bar_last_sync_time_f), time)
            )
            onComplete()
            return
        }
        setState(SyncState.SYNC)
        val details = mutableListOf<Pair<Int, String>>()
        // Only the three database actions get a fixed title; any other action or a null detail
        // gives null and falls back to the texts of the detail object.
        val title = when (progressInfo?.action) {
            ProgressAction.DOWNLOAD_DATABASE -> R.string.sync_bar_ios_downloading_data
            ProgressAction.UPLOAD_DATABASE -> R.string.sync_bar_ios_uploading_data
            ProgressAction.MERGE_DATABASE -> R.string.sync_bar_ios_merging_data
            else -> null
        }
        // Date, count and size rows are added only for those three actions.
        if (progressInfo != null && title != null) {
            progressInfo.diaryDateText?.takeIf { it.isNotBlank() }?.let {
                details += R.string.conflict_sync_bar_ios_date to it
            }
            val current = progressInfo.currentIndex
            val total = progressInfo.totalCount
            // The file count appears only when both numbers are present and the total is positive;
            // each number is formatted with the first configured locale, so 1234 may appear with a
            // group separator.
            if (current != null && total != null && total > 0) {
                val formatter = NumberFormat.getIntegerInstance(
                    resources.configuration.locales[0]
                )
                details += R.string.sync_bar_ios_file_count to
                    resources.getString(
                        R.string.sync_bar_ios_file_count_f,
                        formatter.format(current),
                        formatter.format(total)
                    )
            }
            // Transfer text takes priority; file size is shown only when there is no non-blank
            // transfer text.
            val transfer = progressInfo.compactTransferText?.takeIf { it.isNotBlank() }
            if (transfer != null) {
                details += R.string.sync_bar_ios_transfer to transfer
            } else {
                progressInfo.fileSizeText?.takeIf { it.isNotBlank() }?.let {
                    details += R.string.sync_bar_ios_file_size to it
                }
            }
        }
        val cloudStatus = progressInfo?.progressLabelText
        // With a progress label present, the secondary text becomes a status row, unless it is
        // blank or equals the generic processing string.
        if (cloudStatus != null && progressInfo != null) {
            progressInfo.secondaryText
                ?.takeIf { it.isNotBlank() && it != f.k(R.string.sync_bar_processing) }
                ?.let { details += R.string.sync_bar_ios_status to it }
        }
        val statusTitle = if (title != null) {
            f.k(title)
        } else {
            // Without a fixed title the heading falls back to primaryText, then shortText, and may
            // be null, which hides the detail line.
            progressInfo?.primaryText ?: progressInfo?.shortText
        }
        showMessage(
            f.k(R.string.sync_bar_ios_title),
            statusTitle,
            progress.takeIf { title != null && cloudStatus == null },
            details,
            progressInfo?.explanationText
        )
    }

    fun showError(operation: Int, error: Exception?, mainHandler: Handler, runnable: DispatchingAction?) {
        setState(SyncState.ERROR)
        var description: String = f.k(R.string.sync_bar_error_unknown)
        var message: String? = null
        // The codes -900, -500 and -700 each pick their own description; any other code keeps the
        // unknown-error text with no secondary line.
        if (operation == -900 && error is GarroFenTemporaryAuthCheckException) {
            description = f.k(R.string.conflict_sync_alipan_temporary_auth_check_failed_title)
            // The exception's message is shown only while the bar is attached to an activity.
            message = hostActivity?.let { error.localizedMessage }
        } else if (operation == -500) {
            description = f.k(R.string.sync_merge_conflict_title)
            val listException = error as? SyncErrorInfoListException
            // Conflicts are counted by distinct uuid: five beans with three different uuids give
            // 3. Another exception type gives null, and then no count line is shown.
            val count = listException?.syncErrorBeanList?.distinctBy(SyncErrorBean::uuid)?.size
            if (count != null) {
                message = resources.getString(
                    R.string.sync_conflict_rows_modified_f,
                    count
                )
            }
        } else if (operation == -700) {
            description = f.k(R.string.vaultset_state_folder_error)
        }
        // Kept so the action button can run it later; reset clears it.
        errorInfo = SyncErrorState(operation, 1, error, mainHandler, runnable)
        showMessage(description, secondary = message)
    }

    fun updateColors() {
        // The transition manager's theme is used when it is a ThemeColors, otherwise the
        // ThemeManager theme; any exception falls back to light colours.
        darkMode = try {
            (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()).isDarkMode
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            false
        }
        val error = state == SyncState.ERROR
        val palette = AppDialogs.buildColors(darkMode)
        val iosBlue = if (darkMode) 0xFF83B1F5.toInt() else 0xFF3C70B9.toInt()
        // The glass fill depends on both the error state and dark mode; the highlight depends on
        // dark mode only.
        val glassFill = when {
            error && darkMode -> 0xFF39272B
            error -> 0xFFFFF0EF
            darkMode -> 0xFF222423
            else -> 0xFFFCFCFC
        }.toInt()
        val glassHighlight = if (darkMode) 0x35FFFFFF else 0x16000000
        containerBackground.setGlassColor(
            glassFill,
            glassHighlight,
            isZeroBlur = false
        )
        panelBackground.setGlassColor(
            glassFill,
            glassHighlight,
            isZeroBlur = false
        )
        titleView.setTextColor(palette.text)
        detailView.setTextColor(palette.text)
        secondaryView.setTextColor(palette.secondaryText)
        actionButton.setTextColor(palette.text)
        percentView.setTextColor(iosBlue)
        // New drawables are built on each call, so the track and fill pick up the current accent
        // colour.
        progressTrack.background = GradientDrawable().apply {
            cornerRadius = AppUtils.dpToPxFloat(2)
            // Track uses the accent color at a low alpha
            setColor(iosBlue and 0xFFFFFF or 0x2E000000)
        }
        progressFill.background = GradientDrawable().apply {
            cornerRadius = AppUtils.dpToPxFloat(2)
            setColor(iosBlue)
        }
        stateIcon.setColorFilter(
            when {
                darkMode && error -> 0xFFC0B5B8.toInt()
                darkMode -> 0xFFB0BCB4.toInt()
                else -> 0xFF596760.toInt()
            }
        )
        // The overlay tint follows the state, so SYNC, DONE and ERROR each get their own colour in
        // both light and dark mode.
        spinnerIcon.setColorFilter(
            when (state) {
                SyncState.SYNC -> iosBlue
                SyncState.DONE -> if (darkMode) 0xFF31D158.toInt() else 0xFF099C3B.toInt()
                SyncState.ERROR -> if (darkMode) 0xFFF1939D.toInt() else 0xFFB65035.toInt()
            }
        )
        panel.outlineAmbientShadowColor =
            if (darkMode) 0xFF000000.toInt() else 0x99000000.toInt()
    }

    fun showMessage(
        title: String,
        detail: String? = null,
        progressValue: Float? = null,
        details: List<Pair<Int, String>> = emptyList(),
        secondary: String? = null
    ) {
        // The theme is read again, and colours are rebuilt only if dark mode changed since the
        // last updateColors.
        val paletteChanged = darkMode != try {
            (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()).isDarkMode
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            false
        }
        if (paletteChanged) updateColors()
        titleView.text = title
        detailView.setTextOrHide(detail)
        secondaryView.setTextOrHide(secondary)
        // The percent uses the locale's percent format, so 0.42 shows as "42%" in an English
        // locale.
        percentView.setTextOrHide(
            progressValue?.let {
                NumberFormat.getPercentInstance(
                    resources.configuration.locales[0]
                ).format(it)
            }
        )
        progressTrack.visibility = if (progressValue == null) GONE else VISIBLE
        // Detail rows are rebuilt from scratch on every call; a 1 dp divider comes first whenever
        // there is at least one row.
        detailsList.removeAllViews()
        detailsList.visibility = if (details.isEmpty()) GONE else VISIBLE
        if (details.isNotEmpty()) {
            detailsList.addView(View(context).apply {
                setBackgroundColor(
                    if (darkMode) 0x22FFFFFF else 0x22000000
                )
            }, LinearLayout.LayoutParams(MATCH_PARENT, AppUtils.dpToPx(1)))
        }
        // Each row splits its width 1 to 1.25 between label and value, so the right-aligned value
        // gets about 56 percent of the row.
        details.forEach { (labelRes, value) ->
            val row = LinearLayout(context).apply {
                gravity = Gravity.TOP
                setPadding(0, AppUtils.dpToPx(6), 0, 0)
            }
            row.addView(
                createTextView(12, bold = false).apply {
                    setText(labelRes)
                    setTextColor(AppDialogs.buildColors(darkMode).secondaryText)
                },
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply {
                    marginEnd = AppUtils.dpToPx(8)
                }
            )
            row.addView(
                createTextView(12, bold = false).apply {
                    id = R.id.sync_bar_ios_detail_value
                    text = value
                    gravity = Gravity.END
                    setTextColor(AppDialogs.buildColors(darkMode).text)
                },
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.25f)
            )
            detailsList.addView(row)
        }
        // The action button is tied to the ERROR state, which showError sets before calling this.
        actionButton.visibility =
            if (state == SyncState.ERROR) VISIBLE else GONE
        // Width and fill are refreshed because state and progress may have changed with this
        // message.
        updatePanelWidth()
        updateProgressWidth()
        val themedTitle = titleView.text
        container.contentDescription = themedTitle
        ViewCompat.setStateDescription(
            container,
            f.k(if (expanded) R.string.conflict_sync_bar_expanded else R.string.conflict_sync_bar_collapsed)
        )
    }

    /**
     * The text is set even when it is hidden; a null or blank text hides the view.
     */
    fun TextView.setTextOrHide(text: String?) {
        setText(text)
        visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }

    /**
     * Before the first layout the width is 0, so nothing is done until onSizeChanged calls again.
     */
    fun updatePanelWidth() {
        if (width == 0) return
        // DONE uses a narrower 176 dp panel; the other states use 290 dp. The result is capped by
        // a bound computed from the bar's width, never below 1 px, and the smaller value wins.
        val preferred = if (state == SyncState.DONE) AppUtils.dpToPx(176) else AppUtils.dpToPx(290)
        val parentWidth = com.tencent.mm.opensdk.modelbiz.a_2.b(32, width).coerceAtLeast(1)
        val target = min(preferred, parentWidth)
        if (panel.layoutParams.width != target) {
            panel.updateLayoutParams { width = target }
        }
    }

    fun updateProgressWidth() {
        // The fill width is the track width times progress, truncated: a 300 px track at 0.42
        // gives 126 px. Before layout the track width is 0, so the layout listener in init sets it
        // again later.
        val target = (progressTrack.width * progress).toInt()
        if (progressFill.layoutParams.width != target) {
            progressFill.updateLayoutParams { width = target }
        }
    }

    fun updateSpinner() {
        // The rotation runs only in SYNC while attached and with animators enabled; an animator
        // that is already running is left alone.
        if (state == SyncState.SYNC && isAttachedToWindow &&
            ValueAnimator.areAnimatorsEnabled()
        ) {
            if (spinAnimator == null) {
                // The pivot is set inside the 24 dp icon, so the overlay turns around that point
                // rather than the icon centre.
                spinnerIcon.pivotX = AppUtils.dpToPxFloat(12)
                spinnerIcon.pivotY = AppUtils.dpToPxFloat(16.5)
                // It turns from the current angle to 360 degrees less, once every 1.8 s without
                // end; the linear interpolator keeps the speed even.
                spinAnimator = ObjectAnimator.ofFloat(
                    spinnerIcon,
                    View.ROTATION,
                    spinnerIcon.rotation,
                    spinnerIcon.rotation - 360
                ).apply {
                    duration = 1800
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    start()
                }
            }
        } else {
            spinAnimator?.cancel()
            spinAnimator = null
            // In SYNC the last angle is kept, so a restart resumes from that angle; other states
            // reset the overlay to upright.
            if (state != SyncState.SYNC) spinnerIcon.rotation = 0f
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}

/** The bar's main icon: a cloud while syncing, a check when done, a warning on failure. */
private fun SyncState.iconRes(): Int = when (this) {
    SyncState.SYNC -> R.drawable.ic_cloud_cofig_icon
    SyncState.DONE -> R.drawable.ic_check
    SyncState.ERROR -> R.drawable.anim_warning
}

/** The turning overlay over the icon: the sync arrows while syncing, nothing otherwise. */
private fun SyncState.overlayIconRes(): Int = when (this) {
    SyncState.SYNC -> android.R.drawable.ic_popup_sync
    else -> 0
}
