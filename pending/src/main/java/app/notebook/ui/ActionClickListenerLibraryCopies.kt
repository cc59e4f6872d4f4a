package app.notebook.ui

import android.animation.ValueAnimator
import indicator.ComponentRegistrar2
import net.lucode.hackware.magicindicator.MagicIndicator
import ui.animation.SwitchAnimatorListener

// MagicIndicator's FragmentContainerHelper.handlePageSelected(position), as the release build had
// inlined it into ActionClickListener's background-page branch; that branch now calls the
// library. Lines moved verbatim; nothing reaches this copy.
private class ActionClickListenerLibraryCopies(private val payload: Any, private val position: Int) {
    fun handlePageSelected() {
                    val registrar = payload as ComponentRegistrar2
                    // Nothing happens when the clicked page is already current.
                    if (registrar.currentIndex != position) {
                        val valueAnimator = registrar.animator
                        // The scroll-state signal is sent only when no switch animation is
                        // running.
                        if (valueAnimator == null || !valueAnimator.isRunning) {
                            for (magicIndicator in registrar.indicators) {
                                // 2: the pager is settling on a page
                                (magicIndicator as MagicIndicator).navigator?.onPageScrollStateChanged(2)
                            }
                        }
                        for (magicIndicator2 in registrar.indicators) {
                            (magicIndicator2 as MagicIndicator).navigator?.onPageSelected(position)
                        }
                        // An interrupted animation continues from its current value. If 0→2 is at
                        // 1.4 and page 0 is clicked, the new run goes 1.4→0.
                        var floatValue = registrar.currentIndex.toFloat()
                        val valueAnimator2 = registrar.animator
                        if (valueAnimator2 != null) {
                            floatValue = valueAnimator2.animatedValue as Float
                            // The old animator is cancelled before it is replaced, so the two
                            // never run at once.
                            registrar.animator!!.cancel()
                            registrar.animator = null
                        }
                        val valueAnimator3 = ValueAnimator()
                        registrar.animator = valueAnimator3
                        valueAnimator3.setFloatValues(floatValue, position.toFloat())
                        valueAnimator3.addUpdateListener(registrar.updateListener)
                        valueAnimator3.addListener(registrar.animatorListener as SwitchAnimatorListener)
                        valueAnimator3.interpolator = registrar.interpolator
                        valueAnimator3.duration = registrar.duration
                        valueAnimator3.start()
                        // currentIndex is updated when the animation starts, so clicking the same
                        // page again mid-animation is ignored.
                        registrar.currentIndex = position
                    }
    }
}
