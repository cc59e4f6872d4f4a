/*
 * Adds a left gap before the first item and a right gap after the last item of a RecyclerView,
 * leaving all other offsets zero. A value of -1 turns that side off.
 */
package ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 可自定义各个方向间隔的
 */
class SpacingItemDecoration(val left: Int , val read: Int )
    : RecyclerView.ItemDecoration() {

    val top:Int = -1
    val bottom:Int = -1
    /**
     * Example with left 16, read 8 and five items: position 0 gets left 16, position 4 gets right
     * 8, the rest get nothing. A single item gets both.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.apply {
            top = 0
            left = 0
            right = 0
            bottom = 0
        }
        // Without an adapter, every offset stays zero.
        parent.adapter?.let {
            if (position == 0 && left != -1) {
                outRect.left = left
            }
            if (position == it.itemCount - 1 && read != -1) {
                outRect.right = read
            }
            if (top != -1) {
                outRect.top = top
            }
            if (bottom != -1) {
                outRect.bottom = bottom
            }
        }
    }
}
