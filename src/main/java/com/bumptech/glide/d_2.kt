/*
 * Gathers static helpers for the diary screens and declares abstract hooks that subclasses fill
 * in. The companion builds the copy and delete sheet for a comment and opens the review bottom
 * sheet. It also sets a window up for edge-to-edge drawing and merges JSON. Further helpers clamp
 * numbers, decode ZigZag values, replace spans, build curves, and hold a producer open until its
 * channel closes. The instance side declares curve queries, view drag callbacks and a buffer
 * decode step, and only the decode step has a body that calls another member.
 */
package com.bumptech.glide

import androidx.core.view.WindowInsetsControllerCompat
import app.notebook.ui.ActionDispatcher as DiaryReviewAction
import android.graphics.Color
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.media3.common.Metadata as C_2
import app.callbacks.BoundActionDispatcher
import app.callbacks.EntryClickListener
import kotlinx.coroutines.channels.SendChannel as CardFooterClickListener
import kotlinx.coroutines.channels.ProducerScope
import com.google.android.gms.internal.auth.h_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.DiaryReviewBottomSheet
import androidx.constraintlayout.core.motion.utils.CurveFit
import androidx.media3.extractor.metadata.MetadataInputBuffer as ByteSource
import java.nio.ByteBuffer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import app.util6.ErrorReporter
import app.wrapper.TaggedWrapper

/**
 * Subclasses must implement the curve queries, the drag capture and clamp methods, the drag
 * callbacks onViewPositionChanged and onViewReleased, and decodeWithBuffer; the other drag hooks
 * have empty or zero defaults.
 */
public abstract class d_2 {

    companion object {
        /**
         * Builds exactly two actions and hands them to the shared action sheet, with
         * containerOptions shown as its custom content.
         */
        fun showDiaryOptionsDialog(
            activity: AppCompatActivity, fragmentManager: FragmentManager,
            diary: Diary, comment: DiaryComment, containerOptions: LinearLayout,
            onDone: BoundActionDispatcher
        ) {
            // The copy entry comes first and is not destructive; only the delete entry is marked
            // destructive and gets onDone.
            val actions = listOf(
                DialogAction(
                    label = activity.getString(R.string.btn_copy_comment),
                    icon = R.drawable.img_copy_,
                    destructive = false,
                    run = EntryClickListener(
                        activity,
                        fragmentManager,
                        diary,
                        comment,
                        12
                    )
                ),
                DialogAction(
                    label = activity.getString(R.string.btn_delete_comment),
                    icon = R.drawable.img_delete,
                    destructive = true,
                    run = EntryClickListener(
                        activity,
                        diary,
                        comment,
                        onDone
                    )
                )
            )

            AppDialogs.showActionSheet(
                activity = activity,
                actions = actions,
                customContent = containerOptions
            )
        }

        /**
         * Either runs the review action at once or shows the bottom sheet; it never does both in
         * one call.
         */
        fun showDiaryReviewPremiumDialog(
            activity: AppCompatActivity,
            fragmentManager: FragmentManager,
            diaryUuid: String,
            comment: DiaryComment?
        ) {
            val openReview = DiaryReviewAction(11, fragmentManager, diaryUuid, comment)
            // When the bypass check is true, the review action runs directly and the sheet is
            // skipped.
            if (ErrorReporter.getInstance().shouldBypassInit()) {
                openReview.invoke()
                return
            }
            // Showing a fragment after its manager has saved state throws IllegalStateException.
            // The tag lookup stops a second sheet from stacking on one already shown.
            if (!activity.isFinishing && !activity.isDestroyed && !fragmentManager.isStateSaved
                && fragmentManager.findFragmentByTag("DiaryReviewPremiumDialog") == null
                && !fragmentManager.isStateSaved
            ) {
                DiaryReviewBottomSheet().show(fragmentManager, "DiaryReviewPremiumDialog")
            }
        }

        /** The callers' name for [showDiaryReviewPremiumDialog]; callers without a comment pass null. */
        @JvmStatic
        fun C(activity: AppCompatActivity, fragmentManager: FragmentManager, diaryUuid: String, comment: DiaryComment?) =
            showDiaryReviewPremiumDialog(activity, fragmentManager, diaryUuid, comment)

        /**
         * The callers' name for [showDiaryOptionsDialog] (the copy/delete sheet of one comment). The
         * sheet acts on a comment, so a null comment throws IllegalArgumentException.
         */
        @JvmStatic
        fun D(
            activity: AppCompatActivity, fragmentManager: FragmentManager, diary: Diary, comment: DiaryComment?,
            containerOptions: LinearLayout, onDone: BoundActionDispatcher
        ) = showDiaryOptionsDialog(
            activity, fragmentManager, diary, requireNotNull(comment) { "comment sheet needs a comment" },
            containerOptions, onDone
        )

        /**
         * Checks the low bound first, so clampInt(15, 0, 10) gives 10, clampInt(-3, 0, 10) gives
         * 0, and clampInt(5, 10, 0) gives 10.
         */
        fun clampInt(value: Int, low: Int, high: Int): Int {
            return when {
                value < low -> low
                value > high -> high
                else -> value
            }
        }

        /**
         * Same order of checks as clampInt: clampFloat(1.5f, 0f, 1f) gives 1f. A NaN value fails
         * both comparisons and comes back as NaN.
         */
        fun clampFloat(value: Float, low: Float, high: Float): Float {
            return when {
                value < low -> low
                value > high -> high
                else -> value
            }
        }

        /**
         * The bar icons follow the theme: a dark theme passes false to both light-appearance
         * setters, so the icons stay light on a dark background.
         */
        fun makeWindowEdgeToEdge(
            window: Window,
            isThemeDark: Boolean,
            toggleNavColor: Boolean
        ) {
            // 1. CLEAR OLD FLAGS
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )

            // 2. CONFIGURE WINDOW BASICS
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            x1_2.t(window, false)
            // The bar colours only take effect because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS was added
            // and the translucent flags were cleared just above.
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT

            // Both contrast properties exist only from API 29. Status-bar scrim is always off,
            // while toggleNavColor alone decides the navigation-bar scrim.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isStatusBarContrastEnforced = false
                window.isNavigationBarContrastEnforced = toggleNavColor
            }

            // 3. SOFT INPUT MODE
            // API 30+: no automatic adjustment; older versions: resize.
            val softInputMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            } else {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            }
            window.setSoftInputMode(softInputMode)

            // 4. CUTOUT FIX
            val layoutParams = window.attributes
            // The short-edges mode is the baseline; on API 30 and later it is replaced with the
            // always mode before the attributes are written back.
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }
            // window.attributes returns a params object, and the changes only apply once it is
            // assigned back here.
            window.attributes = layoutParams

            // 5. SYSTEM BAR APPEARANCE
            val view = window.decorView

            val windowController: WindowInsetsControllerCompat = WindowInsetsControllerCompat(window, view)

            // Apply the settings
            windowController.setAppearanceLightStatusBars(!isThemeDark)
            windowController.setAppearanceLightNavigationBars(!isThemeDark)
        }

        /**
         * Keys are copied from obj1 first and then from obj2, so obj2 wins on a clash: {"a":1} and
         * {"a":2,"b":3} give {"a":2,"b":3}. Null inputs are skipped, so two nulls give an empty
         * object.
         */
        fun mergeJsonObjects(obj1: JSONObject?, obj2: JSONObject?): JSONObject {
            val mergedJson = JSONObject()
            try {
                for (obj in listOf(obj1, obj2)) { // Loop through both
                    if (obj != null) {
                        val names = obj.keys()
                        while (names.hasNext()) {
                            val key = names.next()
                            mergedJson.put(key, obj.get(key))
                        }
                    }
                }
            } catch (e: JSONException) {
                h_2.i(e)
            }
            // If a put throws, the keys copied so far are still returned.
            return mergedJson
        }


        /**
         * Copies the array into a list, keeping the same order.
         */
        fun enumEntries(entries: Array<Enum<*>>): List<Enum<*>> {
            return entries.toList()
        }

        /**
         * A null value removes the key rather than storing a JSON null, so readers see the key as
         * absent.
         */
        fun  putNullableBoolean(obj: JSONObject, key: String, value: Boolean?) {
            when {
                value == null -> obj.remove(key)
                else -> obj.put(key, value)
            }
        }

        // Decodes a ZigZag-encoded value.
        fun decodeZigZagLong(l: Long): Long {
            // Shifts right without sign and flips all bits when the low bit is set: 3 becomes 1
            // xor -1 = -2, and 4 becomes 2 xor 0 = 2.
            return l ushr 1 xor -(1L and l)
        }

        // Decodes a ZigZag-encoded value.
        fun decodeZigZagInt(i: Int): Int {
            // Same rule on 32 bits: 5 becomes 2 xor -1 = -3, and 6 becomes 3.
            return i ushr 1 xor -(i and 1)
        }

        /**
         * Lookup uses the new span's runtime class, so only spans of that class or its subclasses
         * are checked.
         */
        fun setSpanReplacingExisting(builder: SpannableStringBuilder, newSpan: Any, start: Int, end: Int) {
            // 1. Get all spans of this specific type in this range
            val oldSpans = builder.getSpans(start, end, newSpan.javaClass)

            // 2. Check if any exist with the exact same boundaries
            for (span in oldSpans) {
                val spanStart = builder.getSpanStart(span)
                val spanEnd = builder.getSpanEnd(span)

                // If the existing span has the exact same range, remove it
                if (spanStart == start && spanEnd == end && builder.getSpanFlags(span) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                    // Only an exact range match with exclusive-exclusive flags is removed. An
                    // overlapping span, or one with other flags, stays alongside the new one.
                    builder.removeSpan(span)
                }
            }

            // 3. Now safely add the new span with the desired flag
            builder.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * A single time point always forces type 2, whatever interpolatorType says. Type 0 builds
         * a monotonic spline, type 2 a constant curve from only the first point, and every other
         * value a linear curve. t and values must be non-empty.
         */
        fun createCurve(interpolatorType: Int, t: DoubleArray, values: Array<DoubleArray>): CurveFit {
            // constraintlayout-core's CurveFit.get makes this choice: a single time point gives a
            // constant curve, type 0 a monotonic spline and any other type a linear fit.
            return CurveFit.get(interpolatorType, t, values)
        }

        // --- AWAIT CLOSE ---
        suspend fun ProducerScope<*>.awaitClose(block: Function0<Any?>) {
            // 1. Check Context
            if (kotlin.coroutines.coroutineContext[kotlinx.coroutines.Job] !== this as Any) {
                // ProducerScope's coroutine is its own Job, so this check fails when awaitClose is
                // called from any other coroutine.
                throw IllegalStateException("awaitClose() can only be invoked from the producer context")
            }

            // The finally block runs block even if the wait is cancelled, so cleanup happens on
            // both close and cancellation.
            try {
                // 2. Suspend until the channel closes
                suspendCancellableCoroutine<Unit> { continuation ->
                    (this as CardFooterClickListener<*>).invokeOnClose {
                        // invokeOnClose runs the handler at once if the channel is already closed.
                        // A channel accepts only one such handler, so a second registration
                        // throws.
                        continuation.resume(Unit)
                    }
                }
            } finally {
                // 3. Run the cleanup block after we are done waiting
                block.invoke()
            }
        }
    }

    /**
     * Returns the curve's value at time t.
     */
    abstract fun evaluate(t: Double): Double


    abstract fun getPosition(t: Double, pos: DoubleArray)
    abstract fun getPosition(t: Double, pos: FloatArray)
    abstract fun getSlope(t: Double): Double

    abstract fun getSlope(t: Double, v: DoubleArray)

    abstract fun getTimePoints(): DoubleArray

    /**
     * Called with each drag state change; the default ignores it.
     */
    open fun onViewDragStateChanged(state: Int) {}

    abstract fun onViewPositionChanged(changedView: View?, left: Int, top: Int)

    abstract fun onViewReleased(releasedChild: View?, xvel: Float, yvel: Float)

    open fun onViewCaptured(capturedChild: View?, activePointerId: Int) {}

    open fun onEdgeTouched(edgeFlags: Int, pointerId: Int) {}

    open fun onEdgeLocked(edgeFlags: Int) {}

    /**
     * Both drag ranges default to 0 unless a subclass overrides them.
     */
    open fun getViewHorizontalDragRange(child: View?): Int {
        return 0
    }

    open fun getViewVerticalDragRange(child: View?): Int {
        return 0
    }

    /**
     * Returns true when the child may be captured by the pointer.
     */
    abstract fun tryCaptureView(pointerId: Int, child: View?): Boolean

    /**
     * Returns the left edge the dragged child may take, given the proposed left and the step dx;
     * clampViewPositionVertical does the same for top with dy.
     */
    abstract fun clampViewPositionHorizontal(child: View?, left: Int, dx: Int): Int

    abstract fun clampViewPositionVertical(child: View?, top: Int, dy: Int): Int


    /**
     * A null data buffer throws NullPointerException. The buffer must then start at position 0 and
     * be backed by an array at offset 0 before decodeWithBuffer gets it.
     */
    open fun decodeFromSource(bits: ByteSource): C_2 {
        val buffer = bits.data!!

        buffer.javaClass
        ErrorReporter.checkCondition(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)

        return decodeWithBuffer(bits, buffer)
    }

    /**
     * Receives the source and the buffer that decodeFromSource has already checked.
     */
    abstract fun decodeWithBuffer(bits: ByteSource?, buffer: ByteBuffer): C_2


}
