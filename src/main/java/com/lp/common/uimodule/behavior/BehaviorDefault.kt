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

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingActionButton,
        target: View,
        dyUnconsumed: Int
    ) {
        // A positive value hides the button and a negative one shows it. Zero leaves it unchanged.
        if (dyUnconsumed > 0 && child.visibility == View.VISIBLE) {
            child.hide() // 隐藏按钮
        } else if (dyUnconsumed < 0 && child.visibility != View.VISIBLE) {
            child.show() // 显示按钮
        }
    }
}
