/*
 * Turns each animator tick into a ViewPager2 fake drag by the scaled change since the previous
 * tick. The caller shares scrollOffset, which holds that previous value.
 */
package app.launch

import android.animation.ValueAnimator
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref

class FakeDragAnimatorListener(private val scrollOffset: Ref.FloatRef, private val scale: Float, private val viewPager: ViewPager2) :ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(anim: ValueAnimator) {
        val newOffset = anim.animatedValue as Float
        // Example: previous 0, new 10, scale -1 drags by -10.
        this.viewPager.fakeDragBy((newOffset - this.scrollOffset.element) * this.scale)
        this.scrollOffset.element = newOffset
    }
}
