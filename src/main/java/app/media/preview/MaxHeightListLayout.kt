/*
 * Limits a vertical layout to 88% of the height it is offered, or 88% of the screen height when
 * the height is unconstrained. Its RecyclerView child is sized to fit its items within the space
 * the other children leave.
 */
package app.media.preview

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class MaxHeightListLayout(
    activity: Activity,
    val items: List<*>,
    val itemHeight: Int
) : LinearLayout(activity) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val maxAllowedHeight = ((if (View.MeasureSpec.getMode(heightMeasureSpec) == 0) {
            resources.displayMetrics.heightPixels
        } else {
            specSize
        }) * 0.88f).toInt()
        val unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
        var currentHeight = paddingBottom + paddingTop
        val childCount = childCount
        var recyclerView: RecyclerView? = null

        // Each child other than a RecyclerView is measured at its natural height and added to the
        // total with its margins. If there are several RecyclerViews, only the last one is sized.
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is RecyclerView) {
                recyclerView = child
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, unspecifiedSpec, 0)
                val mlp = child.layoutParams as LinearLayout.LayoutParams
                currentHeight += child.measuredHeight + mlp.topMargin + mlp.bottomMargin
            }
        }

        // The list takes the height of all its items, capped by the space the other children leave
        recyclerView?.layoutParams?.let { listParams ->
            listParams.height = minOf(
                (items.size.toLong() * itemHeight.toLong()),
                (maxAllowedHeight - currentHeight).coerceAtLeast(0).toLong()
            ).toInt()
        }

        // For example, an offered height of 1000 gives a cap of 880. With 300 taken by other
        // children, 20 items of 56 would need 1120, so the list gets 580, while 5 items get 280.
        // The AT_MOST spec lets super measure within the cap.
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                maxAllowedHeight,
                Integer.MIN_VALUE
            )
        )
    }
}
