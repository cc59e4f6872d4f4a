package ui.animator

import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.camera.view.ScreenFlashView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.media3.ui.DefaultTimeBar
import com.airbnb.lottie.AsyncUpdates
import com.airbnb.lottie.c_2
import com.airbnb.lottie.v_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.internal.ClippableRoundedCornerLayout
import com.google.android.material.internal.d_2
import com.google.android.material.textfield.h_2
import expandable.ExpandableView
import app.notebook.filter.TimeLineFilterSheet
import app.notebook.ui.CoverTransitionView
import app.notebook.ui.PageFlipView2
import app.teltador.SpinnerView
import color.ColorHelper
import motion.Interpolation

/**
 * Animator update listener whose reaction is chosen by [kind]; [target] is the object it updates.
 */
class SwitchAnimatorUpdateListener(
    val kind: Int,
    val target: Any?
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Most branches cast animatedValue to Float, so the animator must produce floats or a
     * ClassCastException is thrown. Kinds 0–12 are matched; every other kind falls to the last
     * branch, which needs an h_2 target.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                (target as ImageView).translationY = (animation.animatedValue as Float)
            }
            1 -> {
                val item = target as ExpandableView
                // Maps the 0–1 value to a 0–255 alpha; toInt truncates, so 0.5 gives 127.
                item.overlay.setAlpha((255 * (animation.animatedValue as Float)).toInt())
                item.fadeProgress = (animation.animatedValue as Float)
            }
            2 -> {
                (target as TimeLineFilterSheet).setDimAmount(animation.animatedValue as Float)
            }
            3 -> {
                (target as CoverTransitionView).applyProgress(animation.animatedValue as Float)
            }
            4 -> {
                (target as PageFlipView2).setProgress((animation.animatedValue as Float).toDouble())
            }
            5 -> {
                val cornerLayout = target as ClippableRoundedCornerLayout
                val value = animation.animatedValue as Float
                // Passes the current bounds unchanged with the animated value, so only that value
                // changes per frame.
                cornerLayout.a(
                    cornerLayout.left.toFloat(),
                    cornerLayout.top.toFloat(),
                    cornerLayout.right.toFloat(),
                    cornerLayout.bottom.toFloat(),
                    value
                )
            }
            6 -> {
                val spinner = target as SpinnerView?
                spinner!!.sweepAngle = animation.animatedValue as Float
                spinner.invalidate()
            }
            7 -> {
                ScreenFlashView.TAG
                val indicator = target as ScreenFlashView?
                w1_2.k("ScreenFlashView", "animateToFullOpacity: value = " + (animation.animatedValue as Float))
                indicator!!.setAlpha(animation.animatedValue as Float)
            }
            8 -> {
                DefaultTimeBar.r2
                val defaultTimeBar = target as DefaultTimeBar?
                defaultTimeBar!!.O = animation.animatedValue as Float
                defaultTimeBar.invalidate(defaultTimeBar.a)
            }
            9 -> {
                val drawable = target as v_2?
                var asyncUpdates: AsyncUpdates? = c_2.a
                // A value set on the drawable overrides the shared default from c_2.a.
                val drawableUpdates = drawable!!.Z
                if (drawableUpdates != null) {
                    asyncUpdates = drawableUpdates
                }
                // When ENABLED, only an invalidate is issued; otherwise the composition layer, if
                // present, receives the progress directly on this frame.
                if (asyncUpdates == AsyncUpdates.ENABLED) {
                    drawable.invalidateSelf()
                } else {
                    val compositionLayer = drawable.o
                    if (compositionLayer != null) {
                        compositionLayer.setProgress(drawable.b.a())
                    }
                }
            }
            10 -> {
                // Uses the fraction, not the animated value, so the scrim depends only on elapsed
                // progress, whatever the animator's value range.
                val fraction = animation.animatedFraction
                (target as DrawerLayout).setScrimColor(
                    ColorHelper.withAlpha(
                        -1728053248,
                        Interpolation.interpolate(com.google.android.material.navigation.a_2.a, fraction, 0)
                    )
                )
            }
            11 -> {
                val value = animation.animatedValue as Float
                val drawable = target as DrawerArrowDrawable
                // Skips the invalidate when the value has not changed, avoiding redundant redraws.
                if (drawable.i != value) {
                    drawable.i = value
                    drawable.invalidateSelf()
                }
            }
            12 -> {
                (target as d_2).a(animation.animatedValue as Float)
            }
            else -> {
                (target as h_2).d.setAlpha(animation.animatedValue as Float)
            }
        }
    }
}
