/*
 * Lets a ViewPager change pages only from code: while noScroll is true, touches are neither
 * intercepted nor handled, so swipes do nothing. Both setCurrentItem overloads pass smoothScroll
 * as false because instantScroll is fixed at true, so every page change jumps without animation,
 * whatever the caller asks for.
 */
package com.lp.common.uimodule.viewpage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {

    var noScroll = true
    val instantScroll = true

    /**
     * A null context throws NullPointerException through the !! here and in the other constructor.
     */
    constructor(context: Context?) : super(context!!) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (noScroll) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (noScroll) {
            return false
        }

        return super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, !instantScroll)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, !instantScroll)
    }

}
