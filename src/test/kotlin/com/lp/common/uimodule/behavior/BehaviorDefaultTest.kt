/*
 * Attaches BehaviorDefault to a FloatingActionButton in a CoordinatorLayout and drives it through
 * the layout's nested-scroll callbacks, with a plain View as the scrolling target. It then checks
 * the button's visibility after a scroll down and a scroll up.
 */
package com.lp.common.uimodule.behavior

import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The button in a CoordinatorLayout hides while the list scrolls down and shows again as it scrolls up. */
@RunWith(RobolectricTestRunner::class)
class BehaviorDefaultTest {

    @Test
    fun theButtonHidesOnScrollDownAndShowsOnScrollUp() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_LockTime)
        val parent = CoordinatorLayout(context)
        val list = View(context)
        val fab = FloatingActionButton(context)
        parent.addView(list)
        // CoordinatorLayout finds a child's behavior in its LayoutParams, so setting it here is
        // what sends the nested scroll events to BehaviorDefault.
        parent.addView(fab, CoordinatorLayout.LayoutParams(100, 100).apply { behavior = BehaviorDefault(context, null) })

        // one touch scroll of dy, then the fling that ends it
        fun scroll(dy: Int) {
            // Start and accept come before each scroll because CoordinatorLayout passes
            // onNestedScroll only to behaviors that accepted that scroll type.
            for (type in listOf(ViewCompat.TYPE_TOUCH, ViewCompat.TYPE_NON_TOUCH)) {
                parent.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, type)
                parent.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, type)
                // dy goes in as consumed vertical distance, with nothing unconsumed; 30 is a
                // scroll down and -30 a scroll up.
                parent.onNestedScroll(list, 0, dy, 0, 0, type, IntArray(2))
                parent.onStopNestedScroll(list, type)
            }
        }
        scroll(30)
        assertEquals(false, fab.visibility == View.VISIBLE)
        scroll(-30)
        assertEquals(View.VISIBLE, fab.visibility)
    }
}
