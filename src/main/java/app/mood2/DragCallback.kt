/*
 * Lets MoodAdapter rows be reordered by long-press dragging up or down, with swiping turned off.
 * Each move reorders moodList in place and tells the adapter about the move. When the drag ends,
 * clearView calls the optional MoodSaveAction so the caller can act on the final order.
 */
package app.mood2

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

internal class DragCallback(
    private val adapter: MoodAdapter,
    private val onDragFinished: MoodSaveAction?
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val dragFlags: Int = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition: Int = viewHolder.getAdapterPosition()
        val toPosition: Int = target.getAdapterPosition()
        val myAdapter: MoodAdapter = adapter

        // Adapter positions can be -1 while layout changes are pending; rejecting them keeps every
        // swap within the list bounds.
        if (fromPosition < 0 || fromPosition >= myAdapter.moodList.size || toPosition < 0 || toPosition >= myAdapter.moodList.size) return false

        // Adjacent swaps shift one item while keeping the others in order, e.g. from 1 to 3 on
        // A,B,C,D swaps (1,2) then (2,3), giving A,C,D,B, which matches notifyItemMoved.
        if (fromPosition < toPosition) {
            for (i in fromPosition..<toPosition) {
                Collections.swap(myAdapter.moodList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(myAdapter.moodList, i, i - 1)
            }
        }
        myAdapter.notifyItemMoved(fromPosition, toPosition)

        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // clearView runs once per finished drag, even when onMove never changed the order.
        onDragFinished?.invoke()
    }
}
