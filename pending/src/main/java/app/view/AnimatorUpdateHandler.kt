/*
 * Routes each ValueAnimator update tick to one of three behaviours chosen by type, casting the
 * untyped slider and animator fields to the classes that behaviour needs. Type 0 invalidates the
 * parent of the view held in a ServiceHolder delegate's d field; type 1 resizes NiftySlider
 * drawables from an AnimatorRef's value; any other type copies the ticking animation's value into
 * the slider and redraws it.
 */
package app.view

import android.animation.ValueAnimator
import android.view.View
import androidx.appcompat.app.L_2
import app.parcel.AnimatorRef
import app.parcel.SliderDrawableUtil
import app.slider.SliderInterpolator
import app.support.ServiceHolder
import com.litao.slider.NiftySlider

class AnimatorUpdateHandler(
    val slider: Any,
    val type: Int,
    val animator: Any
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val viewState = slider as ServiceHolder
                val delegate = viewState.delegate as L_2
                val child = delegate.d
                val parentView = child.parent as View
                parentView.invalidate()
            }
            1 -> {
                val niftySlider = slider as NiftySlider
                val value = animator as AnimatorRef
                // The value is parsed from its string form, so an Int or Float value both work;
                // e.g. 0.5 times an E2 of 20 gives scale 10.
                val scale = (value.animatedValue.toString().toFloat() * niftySlider.E2).toInt()
                // Bounds form a square of side 2 * scale at the origin, so scale 10 gives 20 by
                // 20.
                niftySlider.o.setBounds(0, 0, 2 * scale, 2 * scale)
                val spread = niftySlider.p
                if (spread != null) {
                    SliderDrawableUtil.resize(spread, scale)
                }
                niftySlider.postInvalidate()
            }
            else -> {
                val niftySlider = slider as NiftySlider
                val duration = animator as ValueAnimator
                val value = animation.animatedValue.toString().toFloat()
                niftySlider.v2 = value
                // Each tick assigns a new SliderInterpolator to the animator field, not to the
                // animation that is ticking.
                duration.interpolator = SliderInterpolator(2)
                SliderDrawableUtil.updateValue(niftySlider, value, niftySlider.b1)
                niftySlider.i()
                niftySlider.postInvalidate()
                niftySlider.b2 = true
            }
        }
    }
}
