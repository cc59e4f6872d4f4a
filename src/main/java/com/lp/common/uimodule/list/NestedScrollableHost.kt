/*
 * Wraps one scrollable child placed inside a ViewPager2 and decides, while intercepting touches,
 * whether the nearest ancestor ViewPager2 may take the gesture. On ACTION_DOWN it records the
 * start point and stops every ancestor from intercepting. On each later ACTION_MOVE past the touch
 * slop, it either frees the ancestors when the drag runs across the pager's axis, or keeps them
 * blocked only while the child can still scroll in the drag direction. The host never consumes
 * events itself and returns the FrameLayout default.
 */
package com.lp.common.uimodule.list

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.sign

class NestedScrollableHost : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var touchSlop = 0
    private var initialX = 0f
    private var initialY = 0f

    /**
     * Only the first child is considered; with no children every canScroll check is false.
     */
    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    /**
     * Walks up through the parents to the first ViewPager2; if there is none the result is null
     * and the host changes nothing.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    init {
        // The slop is in pixels, scaled for screen density.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * 判断子 View 能否沿给定方向滚动。
     * @param direction 位移量，按其符号的反方向判断
     * @param orientation ViewPager2得方向，0为横向，1为竖向
     */
    private fun canScroll(direction: Float, orientation: Int): Boolean {
        // A finger movement is the opposite of the scroll direction: dx = 30 gives sign -1, so it
        // checks whether the child can scroll back toward its start.
        val sign = -sign(direction).toInt()
        return when (orientation) {
            0 -> child?.canScrollHorizontally(sign) ?: false
            1 -> child?.canScrollVertically(sign) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // When the child cannot scroll either way along the pager's axis, nothing is blocked and
        // the pager pages as usual.
        parentViewPager?.let { parentViewPager ->
            if (canScroll(-1f, parentViewPager.orientation) || canScroll(1f, parentViewPager.orientation)) {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        initialX = e.x
                        initialY = e.y
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = e.x - initialX
                        val dy = e.y - initialY
                        val isVpHorizontal = parentViewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL

                        // movement along the ViewPager2 orientation counts half
                        val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
                        val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f

                        // Example, horizontal pager with slop 8: dx = 20 and dy = 6 give scaledDx
                        // = 10 and scaledDy = 6. Since 10 > 8 the check passes, and because dy is
                        // not larger the drag counts as along the pager.
                        if (scaledDx > touchSlop || scaledDy > touchSlop) {
                            // True for a vertical drag on a horizontal pager, or a horizontal drag
                            // on a vertical pager.
                            if (isVpHorizontal == (scaledDy > scaledDx)) {
                                // Gesture is perpendicular, allow all parents to intercept
                                parent.requestDisallowInterceptTouchEvent(false)
                            } else {
                                // Ancestors stay blocked while the child can scroll further this
                                // way; once it reaches its edge they are freed, so the pager can
                                // turn the page.
                                parent.requestDisallowInterceptTouchEvent(canScroll(if (isVpHorizontal) dx else dy, parentViewPager.orientation))
                            }
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
