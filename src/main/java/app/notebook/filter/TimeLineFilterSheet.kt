/*
 * Hosts the timeline filter view in a full-screen dialog fragment with bottom gravity, and slides
 * the sheet off-screen to dismiss while the window dim fades with it. createBinding requires the
 * filter view. onViewCreated parks the sheet one screen height down and wires the filter view's
 * callbacks and a title-bar drag listener. onStart sets up the window, zeroes the dim and posts
 * SheetShowRunnable(this, 0). dimAmount mirrors the window's dim: updateDimAmount writes both,
 * capped at 0.18, and animateDimTo animates from the current value.
 */
package app.notebook.filter

import androidx.core.view.WindowInsetsControllerCompat
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import app.databinding.TimeLineFilterBinding
import app.dialog2.TaskDispatcher
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import androidx.viewbinding.ViewBinding
import app.ui.clicks.ClickDispatcher
import app.ui.dialog.BaseBindingDialogFragment
import app.wrapper.DispatchAdapter
import app.wrapper.TaggedWrapper
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView
import ui.animator.SwitchAnimatorUpdateListener

class TimeLineFilterSheet : BaseBindingDialogFragment<TimeLineFilterBinding>() {
    var callback: SelectionCallback? = null

    override fun shouldDismissOnTouchOutside(): Boolean = false
    @JvmField var isDismissing = false

    /**
     * Guards slideOut against re-entry; this class sets it and never resets it.
     */
    @JvmField var isSliding = false
    /**
     * Start value for each dim animation; it stays in sync with the window attribute through
     * updateDimAmount and onStart.
     */
    var dimAmount = 0f
    @JvmField var animator: ValueAnimator? = null
    @JvmField var velocityTracker: VelocityTracker? = null
    @JvmField var touchDownY = 0f
    @JvmField var touchStartY = 0f

    /**
     * Also used as the slide-out curve when the sheet is flung down.
     */
    @JvmField val showInterpolator = PathInterpolator(0.32f, 0.72f, 0f, 1f)
    val hideInterpolator = PathInterpolator(0.4f, 0f, 1f, 1f)

    override fun createBinding(): TimeLineFilterBinding {
        // The root must be a FrameLayout, or the cast at the return throws.
        val view = layoutInflater.inflate(2131558808, null, false)
        // A missing filter view fails at once with the id's resource name, instead of producing a
        // binding with a null view.
        val filterView = D1_2.n(2131362553, view) as TimeLineFilterSwitherView?
        if (filterView == null) {
            val resourceName = view.resources.getResourceName(2131362553)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        return TimeLineFilterBinding(view as FrameLayout, filterView)
    }
    /**
     * Animates the dialog window's dim amount toward [target] so the scrim fades
     * alongside the sheet transform.
     */
    fun animateDimTo(target: Float, duration: Long, interpolator: PathInterpolator) {
        // The previous animator is cancelled so that two fades never run at once.
        animator?.cancel()
        // With animations turned off system-wide, the dim jumps straight to the target.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            updateDimAmount(target)
            return
        }
        // The fade starts from the current dimAmount, so a fade that was cut off continues from
        // where it stopped.
        animator = ValueAnimator.ofFloat(dimAmount, target).apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener(SwitchAnimatorUpdateListener(2, this@TimeLineFilterSheet))
            start()
        }
    }

    override fun onDestroyView() {
        // Cancelling before super keeps withEndAction from firing, because a cancelled
        // ViewPropertyAnimator skips its end action.
        findSheetView()?.animate()?.cancel()
        animator?.cancel()
        animator = null
        // The tracker is returned to its pool and cleared so it is never used after recycling.
        velocityTracker?.recycle()
        velocityTracker = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            x1_2.t(this, false)
            // A transparent background means only the sheet view draws; the scrim comes from
            // FLAG_DIM_BEHIND.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )

            // Prefers the transition manager's theme when it is a ThemeColors, and otherwise uses
            // ThemeManager's.
            val theme = (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors)
                ?: ThemeManager.getCurrentTheme()
            val isDark = theme.isDarkMode
            setNavigationBarColor(requireContext().getColor(if (isDark) 2131099882 else 2131100728))
            val decorView = decorView
            val windowController = WindowInsetsControllerCompat(this, decorView)
            // Light navigation-bar icons are used only when the theme is not dark.
            windowController.setAppearanceLightNavigationBars(!isDark)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) setNavigationBarContrastEnforced(false)
            val params = attributes
            params.dimAmount = 0f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }
            attributes = params
            this@TimeLineFilterSheet.dimAmount = 0f
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setGravity(Gravity.BOTTOM)
        }
        // The back key is routed through BackKeyDismissListener.
        dialog?.setOnKeyListener(BackKeyDismissListener(this))
        // Posted to the root's queue, so it runs after onStart returns and not inside it.
        binding?.root?.post(SheetShowRunnable(this, 0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The sheet starts one full screen height down, which is off-screen.
        findSheetView()?.translationY = resources.displayMetrics.heightPixels.toFloat()
        binding?.filterView?.setOnClickListener(ClickDispatcher(3, this))
        binding?.filterView?.setOnDismissRequested(TaskDispatcher(3, this))
        binding?.filterView?.setFilterSwitcherCallBack(DispatchAdapter(4, this))

        binding?.filterView
            ?.findViewById<View?>(R.id.title_bar)
            ?.let { titleBar ->
                val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
                // Only the title bar gets the drag listener.
                titleBar.setOnTouchListener(DragDismissTouchListener(this, touchSlop))
            }
    }

    fun slideOut(endVelocity: Float) {
        if (isSliding) return
        isSliding = true
        velocityTracker?.recycle()
        velocityTracker = null

        // Without a sheet view there is nothing to animate, so the dim is cleared and the dialog
        // is dismissed at once.
        val sheet = findSheetView() ?: run {
            updateDimAmount(0f)
            super.dismiss()
            return
        }

        // With animations disabled, the sheet is dismissed at once.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            updateDimAmount(0f)
            super.dismiss()
            return
        }
        sheet.animate().cancel()

        // The hidden offset is the sheet height plus 32dp. For example, a 1200px sheet at density
        // 3 gives 1296px.
        val bottomSidePx = sheet.height.toFloat() + 32f * resources.displayMetrics.density
        /** Sheet travel from the current position to the fully hidden offset. */
        val remain = (bottomSidePx - sheet.translationY).coerceAtLeast(0f)
        /** With a positive velocity the slide duration is clamped to 120-180ms. */
        val duration: Long
        val interpolator: PathInterpolator
        if (endVelocity > 0f) {
            // With endVelocity in px per second, 1296px at 9000 gives 144ms, while 1296px at 2000
            // gives 648ms, clamped to 180ms.
            duration = ((remain / endVelocity) * 1000f).toLong().coerceIn(120L, 180L)
            interpolator = showInterpolator
        } else {
            // A drag released without downward velocity gets a fixed 180ms on the accelerating
            // hide curve.
            duration = 180L
            interpolator = hideInterpolator
        }

        // The case 1 runnable runs only if the slide ends normally, not if it is cancelled.
        sheet.animate()
            .translationY(bottomSidePx)
            .setDuration(duration)
            .setInterpolator(interpolator)
            .withLayer()
            .withEndAction(SheetShowRunnable(this, 1))
            .start()
        // The dim fades with the same duration and curve as the sheet.
        animateDimTo(0f, duration, interpolator)
    }

    fun updateDimAmount(v: Float) {
        // The value is clamped, so 0.3 becomes 0.18 and -0.1 becomes 0.
        dimAmount = v.coerceIn(0f, 0.18f)
        dialog?.window?.let { window ->
            val lp = window.attributes
            lp.dimAmount = dimAmount
            // The attributes must be assigned back for the window to apply the new dim.
            window.attributes = lp
        }
    }

    fun findSheetView(): View? {
        // Returns null before the binding exists or after it is released.
        return binding?.filterView?.findViewById(R.id.root_main)
    }
}
