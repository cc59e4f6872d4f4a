package decoration

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeManager

/**
 * Draws a thin divider line under each timeline row but the last, across the row's width.
 * [dividerColor] starts as the current theme's divider colour; [showDivider] turns the lines off.
 */
class TimelineDividerDecoration : RecyclerView.ItemDecoration() {

    var showDivider: Boolean = true
    var dividerColor: Int = ThemeManager.getCurrentTheme().getDividerColor()

    private val paint = Paint()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!showDivider) return
        paint.color = dividerColor
        val height = parent.resources.displayMetrics.density * 0.5f
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == last) continue
            val bottom = child.bottom + child.translationY
            c.drawRect(child.left.toFloat(), bottom, child.right.toFloat(), bottom + height, paint)
        }
    }
}
