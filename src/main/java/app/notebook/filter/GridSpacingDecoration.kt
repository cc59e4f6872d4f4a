/*
 * Adds even gutters between the cells of a grid, and a bottom gap under them, for the item view
 * type 3 in the owner's grid. It reads the column count from the owner, so the spacing follows
 * whatever count the owner currently holds.
 */
package app.notebook.filter

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util5.AppUtils.Companion.dpToPx

class GridSpacingDecoration(
    val owner: AttributeFilterSelectionView,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        // A child that is being removed or not yet bound has no adapter position (-1) and gets no
        // offsets.
        if (adapterPosition == -1) {
            return
        }
        if (owner.adapter.getItemViewType(adapterPosition) == 3) {
            val columnIndex = adapterPosition % owner.spanCount
            val normalizedColumnIndex =
                if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    owner.spanCount - 1 - columnIndex
                } else {
                    columnIndex
                }
            // With a gutter G of 24 px and spanCount 3, column 0 gets 0/16, column 1 gets 8/8 and
            // column 2 gets 16/0. Each gap between neighbours then sums to 24 px, and every cell
            // loses the same 16 px of width.
            outRect.left = (8.dpToPx() * normalizedColumnIndex) / owner.spanCount
            outRect.right = 8.dpToPx() - ((8.dpToPx() * (normalizedColumnIndex + 1)) / owner.spanCount)
            outRect.bottom = 8.dpToPx()
        }
    }
}
