/*
 * Builds a full-screen overlay with a dimmed scrim and a bottom sheet that lists release notes,
 * and handles its theming, drag-to-dismiss and removal. The constructor creates the view tree with
 * the sheet invisible and the notes area 1px tall. applyTheme fills in the colours and the
 * bulleted notes, and SheetStepRunnable then sizes, reveals and focuses the sheet through the
 * public fields here. onInterceptTouchEvent and onTouchEvent share the down point, the tracking
 * and dragging flags and the velocity tracker. The dismissing and shown flags make dismiss run its
 * removal once and let the slide-in play once.
 */
package app.update.notes

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.theme.ThemeColors
import app.util5.AppUtils
import androidx.core.view.ViewCompat
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.sync.SyncDispatcher

/**
 * Built only in code from a HomeActivity, so it has no XML-inflation constructor. onDismiss runs
 * after the overlay has removed itself from its parent.
 */
@SuppressLint("ViewConstructor")
class UpdateNotesSheet(
    activity: HomeActivity,
    val content: UpdateContentConfig,
    val onDismiss: () -> Unit,
) : FrameLayout(activity) {
    /**
     * A fast-out ease used for the slide-in, the fade-in and snap-back; the accelerating
     * exitInterpolator drives only dismissal.
     */
    val enterInterpolator = PathInterpolator(0.23f, 1f, 0.32f, 1f)
    val exitInterpolator = PathInterpolator(0.4f, 0f, 1f, 1f)
    val scrim = View(activity)
    val sheet = LinearLayout(activity)
    val handle = View(activity)
    val versionLabel = AppCompatTextView(activity)
    val titleText = AppCompatTextView(activity)
    val scrollView = NestedScrollView(activity)
    val notesText = AppCompatTextView(activity)
    val confirmButton = MaterialButton(activity)
    /**
     * The minimum finger travel in pixels before a move counts as a drag. It is also subtracted
     * from the drag distance, so the sheet starts moving from zero.
     */
    val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop

    var touchDownX = 0f
    var touchDownY = 0f
    /**
     * tracking means the current gesture may still become a sheet drag; dragging means it has, and
     * onTouchEvent now moves the sheet.
     */
    var tracking = false
    var dragging = false
    var velocityTracker: VelocityTracker? = null
    var topInset = 0
    var extraBottomPadding = 0
    var startInset = 0
    var endInset = 0
    /**
     * Set once by dismiss and never cleared. While it is true, touches are swallowed and
     * SheetStepRunnable skips its sizing and reveal steps.
     */
    var dismissing = false
    /**
     * Set by the slide-in step; a drag can begin only after it is true.
     */
    var shown = false

    init {
        // Being clickable means the overlay's default touch handling consumes taps instead of
        // letting them reach views underneath.
        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        // The scrim starts transparent; the reveal step fades it to full alpha, and tapping it
        // dismisses the sheet.
        scrim.setBackgroundColor(0x75000000)
        scrim.alpha = 0f
        scrim.isClickable = true
        scrim.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        scrim.setOnClickListener { dismiss() }
        addView(
            scrim,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            ),
        )

        sheet.orientation = LinearLayout.VERTICAL
        sheet.gravity = Gravity.CENTER_HORIZONTAL
        sheet.isClickable = true
        sheet.isFocusable = true
        sheet.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        // The sheet stays invisible until SheetStepRunnable step 0 has sized the notes area. If
        // dismiss is called while the sheet is still invisible, it removes the overlay at once.
        sheet.visibility = INVISIBLE
        sheet.elevation = AppUtils.dpToPx(16).toFloat()
        addView(
            sheet,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM,
            ),
        )

        sheet.addView(
            handle,
            LinearLayout.LayoutParams(
                AppUtils.dpToPx(40),
                AppUtils.dpToPx(4),
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = AppUtils.dpToPx(12)
                bottomMargin = AppUtils.dpToPx(20)
            },
        )

        versionLabel.gravity = Gravity.CENTER
        versionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        versionLabel.includeFontPadding = false
        sheet.addView(
            versionLabel,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                marginStart = AppUtils.dpToPx(24)
                marginEnd = AppUtils.dpToPx(24)
            },
        )

        // This row places the emoji just before the centred title; turning clipChildren off lets
        // children draw past their bounds.
        val titleRow = ConstraintLayout(context).apply {
            clipChildren = false
            setPadding(AppUtils.dpToPx(24), 0, AppUtils.dpToPx(24), 0)
        }
        sheet.addView(
            titleRow,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                topMargin = AppUtils.dpToPx(8)
            },
        )
        titleText.id = View.generateViewId()
        titleText.gravity = Gravity.CENTER
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        titleText.includeFontPadding = false
        titleText.setTypeface(titleText.typeface, Typeface.BOLD)
        titleRow.addView(
            titleText,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            },
        )
        val titleEmoji = AppCompatTextView(activity)
        titleEmoji.id = View.generateViewId()
        titleEmoji.text = "🎉"
        titleEmoji.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        titleEmoji.includeFontPadding = false
        titleEmoji.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        titleRow.addView(
            titleEmoji,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // The emoji is pinned to the title's start edge and centred on it vertically, so
                // only the title is centred in the row.
                endToStart = titleText.id
                topToTop = titleText.id
                bottomToBottom = titleText.id
                marginEnd = AppUtils.dpToPx(8)
            },
        )

        scrollView.isFillViewport = false
        scrollView.overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS
        scrollView.clipToPadding = false
        // The notes area is 1px tall until SheetStepRunnable step 0 replaces that height with the
        // measured notes height, capped to fit the screen.
        sheet.addView(
            scrollView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1,
            ).apply {
                marginStart = AppUtils.dpToPx(24)
                marginEnd = AppUtils.dpToPx(24)
                topMargin = AppUtils.dpToPx(24)
            },
        )
        notesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        notesText.includeFontPadding = false
        notesText.setLineSpacing(AppUtils.dpToPx(6).toFloat(), 1f)
        scrollView.addView(notesText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        confirmButton.minHeight = AppUtils.dpToPx(48)
        confirmButton.minimumHeight = AppUtils.dpToPx(48)
        confirmButton.insetTop = 0
        confirmButton.insetBottom = 0
        confirmButton.cornerRadius = AppUtils.dpToPx(12)
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        confirmButton.setTypeface(confirmButton.typeface, Typeface.BOLD)
        confirmButton.isAllCaps = false
        confirmButton.setOnClickListener { dismiss() }
        sheet.addView(
            confirmButton,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(48),
            ).apply {
                marginStart = AppUtils.dpToPx(24)
                marginEnd = AppUtils.dpToPx(24)
                topMargin = AppUtils.dpToPx(24)
            },
        )

        sheet.setPadding(startInset, 0, endInset, AppUtils.dpToPx(32) + extraBottomPadding)
        versionLabel.text = context.getString(R.string.app_title_version_format, "2.39")
        titleText.setText(R.string.update_title_version)
        confirmButton.setText(R.string.action_update_now)
        // The pane title lets accessibility services announce the sheet as a pane when it appears.
        ViewCompat.setAccessibilityPaneTitle(sheet, context.getString(R.string.update_title_version))

        ViewCompat.setOnApplyWindowInsetsListener(this, SyncDispatcher(17, this@UpdateNotesSheet))
    }

    /**
     * Colours every part of the sheet from theme and rebuilds the bulleted notes text. notesText
     * is empty until this runs, so if step 0 measures before it, the notes area is sized for no
     * text.
     */
    fun applyTheme(theme: ThemeColors) {
        val radius = AppUtils.dpToPx(32).toFloat()
        sheet.background = GradientDrawable().apply {
            setColor(theme.getDayTextColor())
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top corners are rounded.
            cornerRadii = floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                0f,
                0f,
                0f,
                0f,
            )
        }
        handle.background = GradientDrawable().apply {
            // An alpha of 77 out of 255 gives the handle about 30% opacity.
            setColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getSubtitleColor(), 77))
            cornerRadius = AppUtils.dpToPx(2).toFloat()
        }
        versionLabel.setTextColor(theme.getOutlineColor())
        titleText.setTextColor(theme.getSubtitleColor())
        notesText.setTextColor(theme.getSubtitleColor())
        notesText.text = SpannableStringBuilder().apply {
            content.notes.forEachIndexed { index, note ->
                val start = length
                append(note)
                // Each note gets its own BulletSpan, covering it from its first character to its
                // last. Notes [A, B] give the text "A\nB" with a bullet on each line, and an empty
                // list leaves the text empty.
                setSpan(
                    BulletSpan(
                        AppUtils.dpToPx(10),
                        theme.getBaseColor(),
                        AppUtils.dpToPx(3),
                    ),
                    start,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                // No newline follows the last note, so no empty trailing line adds height.
                if (index != content.notes.lastIndex) {
                    append('\n')
                }
            }
        }
        confirmButton.backgroundTintList = ColorStateList.valueOf(theme.getBaseColor())
        confirmButton.setTextColor(theme.getRippleColor())
    }

    /**
     * Starts removal only once; repeat calls return immediately. Cancelling any running reveal or
     * snap-back makes the exit animation start from the current scrim alpha and sheet offset, so a
     * release mid-drag continues smoothly.
     */
    fun dismiss() {
        if (dismissing) return
        dismissing = true
        scrim.animate().cancel()
        sheet.animate().cancel()
        // With animations off, or before the sheet was ever made visible, the overlay is detached
        // and onDismiss runs synchronously.
        if (!ValueAnimator.areAnimatorsEnabled() || sheet.visibility != VISIBLE) {
            (parent as? ViewGroup)?.removeView(this@UpdateNotesSheet)
            onDismiss()
            return
        }
        scrim.animate()
            .alpha(0f)
            .setDuration(160L)
            .setInterpolator(exitInterpolator)
            .start()
        // Slides the sheet down by its full height from wherever a drag left it, then detaches the
        // overlay and calls onDismiss in the end action.
        sheet.animate()
            .translationY(sheet.height.toFloat())
            .setDuration(180L)
            .setInterpolator(exitInterpolator)
            .withEndAction { (parent as? ViewGroup)?.removeView(this@UpdateNotesSheet); onDismiss() }
            .start()
    }

    fun resetTouch() {
        velocityTracker?.recycle()
        velocityTracker = null
        tracking = false
        dragging = false
    }

    /**
     * Returns the sheet to rest and restores full scrim alpha after a drag that fell short; it
     * jumps straight there when animations are off.
     */
    fun snapBack() {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            sheet.translationY = 0f
            scrim.alpha = 1f
            return
        }
        sheet.animate().translationY(0f).setDuration(220L).setInterpolator(enterInterpolator).start()
        scrim.animate().alpha(1f).setDuration(220L).setInterpolator(enterInterpolator).start()
    }

    override fun onDetachedFromWindow() {
        resetTouch()
        scrim.animate().cancel()
        sheet.animate().cancel()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Once dismissing, every event is intercepted and then swallowed by onTouchEvent, so
        // children such as the button cannot be pressed again.
        if (dismissing) return true
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                resetTouch()
                touchDownX = ev.x
                touchDownY = ev.y
                // The scroll view's visible rect, converted to this view's coordinates, is used to
                // hit-test the down point.
                val scrollHit = Rect()
                scrollView.getDrawingRect(scrollHit)
                offsetDescendantRectToMyCoords(scrollView, scrollHit)
                // A drag may start only on a settled sheet, unless the notes can still scroll up.
                tracking = shown &&
                    sheet.translationY == 0f &&
                    ev.y >= sheet.top &&
                    (!scrollHit.contains(ev.x.toInt(), ev.y.toInt()) || !scrollView.canScrollVertically(-1))
                if (tracking) {
                    velocityTracker = VelocityTracker.obtain().apply { addMovement(ev) }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - touchDownY
                // A drag claims the gesture only when the finger moves downward past the slop and
                // further down than sideways. For example, dy 30 and dx 10 with a slop of 24 start
                // a drag; sideways or upward moves leave events to the children.
                if (tracking && dy > touchSlop && dy > kotlin.math.abs(ev.x - touchDownX)) {
                    dragging = true
                    scrim.animate().cancel()
                    sheet.animate().cancel()
                    // Returning true sends the rest of the gesture to onTouchEvent, and the parent
                    // is asked not to take it.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            // A second finger stops this gesture from becoming a drag.
            MotionEvent.ACTION_POINTER_DOWN -> tracking = false
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> resetTouch()
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dismissing) return true
        // When not dragging, the default handling runs, and it consumes the event because the
        // overlay is clickable.
        if (!dragging) return super.onTouchEvent(event)
        velocityTracker?.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Subtracting the slop makes the sheet follow from the point where the drag was
                // recognised. With a slop of 24 and the finger 124px below the down point, the
                // translation is 100, and a 1000px sheet then gets a scrim alpha of 0.9. Upward
                // movement is clamped to 0.
                val distance = (event.y - touchDownY - touchSlop).coerceAtLeast(0f)
                sheet.translationY = distance
                scrim.alpha = (1f - distance / sheet.height.coerceAtLeast(1))
                    .coerceIn(0f, 1f)
            }
            MotionEvent.ACTION_UP -> {
                // Units of 1000 make yVelocity a value in pixels per second.
                velocityTracker?.computeCurrentVelocity(1000)
                // If dpToPx(120) were 360 and the sheet were 1000px tall, the distance limit would
                // be 300. A shorter drag still dismisses if it passed the slop and was flung
                // downward faster than dpToPx(800) pixels per second.
                val fingerDistance = sheet.translationY
                // Dismiss after a long enough drag or a fast downward fling.
                val shouldDismiss = fingerDistance >= minOf(
                    AppUtils.dpToPx(120).toFloat(),
                    sheet.height * 0.3f,
                ) || fingerDistance > touchSlop && (velocityTracker?.yVelocity ?: 0f) > AppUtils.dpToPx(800).toFloat()
                // Reset runs before dismiss or snapBack, so the tracker is recycled and the next
                // gesture starts clean.
                resetTouch()
                if (shouldDismiss) {
                    dismiss()
                } else {
                    snapBack()
                }
            }
            // A cancelled gesture, or a second finger mid-drag, puts the sheet back instead of
            // dismissing it.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> {
                resetTouch()
                snapBack()
            }
        }
        return true
    }
}
