package app.notebook.filter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils

class GridSpacingDecoration(
    val owner: AttributeFilterSelectionView,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        if (adapterPosition == -1) {
            return
        }
        // Only view type 3 gets spacing, with the column derived from the adapter position alone.
        if (owner.adapter.getItemViewType(adapterPosition) == 3) {
            val columnIndex = adapterPosition % owner.spanCount
            val normalizedColumnIndex =
                if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    // RTL mirrors the column so the gap split stays symmetric.
                    owner.spanCount - 1 - columnIndex
                } else {
                    columnIndex
                }
            // Splits the 8dp gap so every cell loses the same width. With 3 columns and a 24px
            // gap: column 0 gets 0/16, column 1 gets 8/8, column 2 gets 16/0.
            outRect.left = (AppUtils.dpToPx(8) * normalizedColumnIndex) / owner.spanCount
            outRect.right = AppUtils.dpToPx(8) - ((AppUtils.dpToPx(8) * (normalizedColumnIndex + 1)) / owner.spanCount)
            outRect.bottom = AppUtils.dpToPx(8)
        }
    }
}
