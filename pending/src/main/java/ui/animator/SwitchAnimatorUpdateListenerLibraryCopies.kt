package ui.animator

// Branches of SwitchAnimatorUpdateListener that copy library internals: Material's clippable
// corner layout, navigation drawer scrim, search view and text field end icon, CameraX's
// ScreenFlashView, media3's DefaultTimeBar, Lottie's drawable and AppCompat's DrawerArrowDrawable.
// Nothing in the tree builds these tags (the app builds 0, 2 and 3). Moved here verbatim; this file
// stays in pending.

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

private class SwitchAnimatorUpdateListenerLibraryCopies {
    // onAnimationUpdate, tag 5
    fun onAnimationUpdate_tag5(kind: Int, target: Any?, animation: ValueAnimator) {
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

    // onAnimationUpdate, tag 7
    fun onAnimationUpdate_tag7(kind: Int, target: Any?, animation: ValueAnimator) {
                ScreenFlashView.TAG
                val indicator = target as ScreenFlashView?
                w1_2.k("ScreenFlashView", "animateToFullOpacity: value = " + (animation.animatedValue as Float))
                indicator!!.setAlpha(animation.animatedValue as Float)
    }

    // onAnimationUpdate, tag 8
    fun onAnimationUpdate_tag8(kind: Int, target: Any?, animation: ValueAnimator) {
                DefaultTimeBar.r2
                val defaultTimeBar = target as DefaultTimeBar?
                defaultTimeBar!!.O = animation.animatedValue as Float
                defaultTimeBar.invalidate(defaultTimeBar.a)
    }

    // onAnimationUpdate, tag 9
    fun onAnimationUpdate_tag9(kind: Int, target: Any?, animation: ValueAnimator) {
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

    // onAnimationUpdate, tag 10
    fun onAnimationUpdate_tag10(kind: Int, target: Any?, animation: ValueAnimator) {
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

    // onAnimationUpdate, tag 11
    fun onAnimationUpdate_tag11(kind: Int, target: Any?, animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                val drawable = target as DrawerArrowDrawable
                // Skips the invalidate when the value has not changed, avoiding redundant redraws.
                if (drawable.i != value) {
                    drawable.i = value
                    drawable.invalidateSelf()
                }
    }

    // onAnimationUpdate, tag 12
    fun onAnimationUpdate_tag12(kind: Int, target: Any?, animation: ValueAnimator) {
                (target as d_2).a(animation.animatedValue as Float)
    }

    // onAnimationUpdate, tag else
    fun onAnimationUpdate_tagelse(kind: Int, target: Any?, animation: ValueAnimator) {
                (target as h_2).d.setAlpha(animation.animatedValue as Float)
    }

    // onAnimationUpdate, tag 1 (view class not in the tree; nothing builds this tag)
    fun onAnimationUpdate_tag1(kind: Int, target: Any?, animation: ValueAnimator) {
                val item = target as ExpandableView
                // Maps the 0–1 value to a 0–255 alpha; toInt truncates, so 0.5 gives 127.
                item.overlay.setAlpha((255 * (animation.animatedValue as Float)).toInt())
                item.fadeProgress = (animation.animatedValue as Float)
    }

    // onAnimationUpdate, tag 6 (view class not in the tree; nothing builds this tag)
    fun onAnimationUpdate_tag6(kind: Int, target: Any?, animation: ValueAnimator) {
                val spinner = target as SpinnerView?
                spinner!!.sweepAngle = animation.animatedValue as Float
                spinner.invalidate()
    }
}
