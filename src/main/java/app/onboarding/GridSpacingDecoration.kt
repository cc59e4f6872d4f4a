package app.onboarding

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 2-column grid item spacing: left column gets a right offset, right column gets a left offset
 */
internal class GridSpacingDecoration(private val fragment: OnboardingFragment) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Recomputed on every call, so the offsets follow the current density.
        val density = fragment.requireContext().resources.displayMetrics.density
        // At density 3.0 this is 15px per side, so two cards in a row are 30px (10dp) apart and
        // the outer edges get no offset.
        val halfGap = (5 * density).toInt()
        // Even adapter positions are the left column, so every item must span one of exactly two
        // columns.
        val col = parent.getChildAdapterPosition(view) % 2
        if (col == 0) {
            outRect.left = 0
            outRect.right = halfGap
        } else {
            outRect.left = halfGap
            outRect.right = 0
        }
    }
}
