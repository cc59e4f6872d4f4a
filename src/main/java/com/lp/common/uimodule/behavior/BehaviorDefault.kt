package com.lp.common.uimodule.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The (Context, AttributeSet) constructor lets the class be named as a behavior in layout XML.
 */
class BehaviorDefault(context: Context?, attrs: AttributeSet?) : FloatingActionButton.Behavior() {

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingActionButton,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int
    ): Boolean {
        // Only an axis mask equal to vertical alone is accepted. Any other mask means this
        // behavior does not follow the scroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingActionButton,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        // Scrolling down hides the button and scrolling up shows it. Zero leaves it unchanged.
        if (dyConsumed > 0 && child.visibility == View.VISIBLE) {
            // Hidden as INVISIBLE, not GONE: CoordinatorLayout passes no nested scroll to a GONE
            // child, so it could not be shown again.
            child.hide(object : FloatingActionButton.OnVisibilityChangedListener() {
                override fun onHidden(fab: FloatingActionButton) {
                    fab.visibility = View.INVISIBLE
                }
            }) // 隐藏按钮
        } else if (dyConsumed < 0 && child.visibility != View.VISIBLE) {
            child.show() // 显示按钮
        }
    }
}
