package decoration

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.background.CustomHomeBg
import app.diary.timeline.DiaryTimelineAdapter

/**
 * Keeps the month header of the topmost timeline row drawn at the top of the list, bound by the
 * adapter itself; the next month's header pushes it up as it arrives. [heightProvider] gives the
 * list's height, the most a header may take.
 */
class StickyHeaderDecoration(
    private val adapter: DiaryTimelineAdapter,
    private val heightProvider: () -> Any?,
) : RecyclerView.ItemDecoration() {

    /** The header drawn last, or null before the first draw. */
    var headerView: View? = null

    /** The header's background alpha over a custom home background. */
    var alpha: Float = CustomHomeBg.itemBgAlpha

    private var holder: RecyclerView.ViewHolder? = null
    private var boundPosition = RecyclerView.NO_POSITION

    /** The header is bound again on the next draw, e.g. after rows changed. */
    fun reset() {
        boundPosition = RecyclerView.NO_POSITION
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val first = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(first)
        if (position == RecyclerView.NO_POSITION || position >= adapter.itemCount) return
        var headerPosition = position
        while (headerPosition >= 0 && adapter.getItemViewType(headerPosition) != HEADER_TYPE) headerPosition--
        if (headerPosition < 0) return
        val view = bindHeader(parent, headerPosition)
        // The next header, once it reaches the sticky one, pushes it up by the overlap.
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val p = parent.getChildAdapterPosition(child)
            if (p > headerPosition && p != RecyclerView.NO_POSITION && adapter.getItemViewType(p) == HEADER_TYPE) {
                if (child.top < view.height) offset = child.top - view.height
                break
            }
        }
        c.save()
        c.translate(0f, offset.toFloat())
        view.draw(c)
        c.restore()
    }

    private fun bindHeader(parent: RecyclerView, headerPosition: Int): View {
        val h = holder ?: adapter.createViewHolder(parent, HEADER_TYPE).also { holder = it }
        if (boundPosition != headerPosition) {
            adapter.bindViewHolder(h, headerPosition)
            boundPosition = headerPosition
            val maxHeight = (heightProvider() as Int).coerceAtLeast(1)
            h.itemView.measure(
                View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST),
            )
            h.itemView.layout(0, 0, h.itemView.measuredWidth, h.itemView.measuredHeight)
        }
        headerView = h.itemView
        return h.itemView
    }

    companion object {
        /** DiaryListItem view type of a month header. */
        const val HEADER_TYPE = 2

        /** Headers are see-through while a custom home background is shown. */
        @JvmStatic
        fun isTransparent(): Boolean = CustomHomeBg.hasCustomHomeBg()
    }
}
