/*
 * Adds bottomSpacing pixels below the last adapter item of a RecyclerView and gives every other
 * side and item no offset.
 */
package app.diary.timeline

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BottomSpacingDecoration(private val bottomSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // 清零所有方向的offset
        outRect.top = 0
        outRect.left = 0
        outRect.right = 0
        outRect.bottom = 0
        val adapter = parent.adapter
        // Only the final adapter position matches; with 20 items, only position 19 gets the
        // spacing.
        if (adapter != null && position == adapter.itemCount - 1) {
            outRect.bottom = bottomSpacing
        }
    }
}
