package app.notebook.ui

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag callback for the shelf: a long press drags a book in all four directions and swiping
 * is off. A move is applied to [BookShelfView.books], the adapter is notified with
 * notifyItemMoved and the new order is handed to [BookShelfView.menuHandler].
 * chooseDropTarget picks the holder whose center is nearest to the dragged one.
 */
class ShelfDragCallback(
    private val shelf: BookShelfView
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val directions = ItemTouchHelper.LEFT or
            ItemTouchHelper.RIGHT or
            ItemTouchHelper.UP or
            ItemTouchHelper.DOWN
        // Swipe flags are 0, matching the disabled swipe.
        return makeMovementFlags(directions, 0)
    }

    override fun chooseDropTarget(
        selected: RecyclerView.ViewHolder,
        dropTargets: MutableList<RecyclerView.ViewHolder>,
        curX: Int,
        curY: Int
    ): RecyclerView.ViewHolder? {
        val width = selected.itemView.width
        val height = selected.itemView.height
        // curX and curY are the dragged view's top-left; for example, curX 100 and width 80 give
        // centerX 140.
        val centerX = curX + width / 2f
        val centerY = curY + height / 2f
        var nearest: RecyclerView.ViewHolder? = null
        // The start value is never compared, because the null check makes the first target win.
        var minDistance = 0f
        for (target in dropTargets) {
            val dx = target.itemView.left + target.itemView.width / 2f - centerX
            val dy = target.itemView.top + target.itemView.height / 2f - centerY
            // Squared distance is enough for comparing and skips a square root.
            val distance = dx * dx + dy * dy
            // Strict comparison keeps the earlier target on ties.
            if (nearest == null || minDistance > distance) {
                nearest = target
                minDistance = distance
            }
        }
        // Null when dropTargets is empty, so no swap happens.
        return nearest
    }

    /**
     * Never called, because swiping is disabled.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPos = viewHolder.bindingAdapterPosition
        val toPos = target.bindingAdapterPosition
        val books = shelf.books
        // NO_POSITION is -1, so stale holders or equal positions leave both list and adapter
        // unchanged.
        if (fromPos < 0 || fromPos >= books.size || toPos < 0 || toPos >= books.size || fromPos == toPos) {
            return false
        }
        // Drop the item from its slot and reinsert at the target slot.
        val item = books.removeAt(fromPos)
        books.add(toPos, item)
        shelf.adapter?.notifyItemMoved(fromPos, toPos)
        // A copy, so later moves do not change the list the handler received.
        val ordered = books.toList()
        shelf.menuHandler.invoke(ordered)
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Only the first drag sets dragEnabled; later drags skip the cache call and refresh loop.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null && !shelf.dragEnabled) {
            shelf.dragEnabled = true
            shelf.coverCache.invoke()
            // Refreshes attached rows only; other rows get the state through updateState when
            // bound.
            for (index in 0 until shelf.childCount) {
                (shelf.getChildViewHolder(shelf.getChildAt(index)) as PageViewHolder).updateState()
            }
        }
    }
}
