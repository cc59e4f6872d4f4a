/*
 * Lets rows of a RecyclerView be reordered by vertical drag, with swipe off. The
 * isLongPressDragEnabled function is asked both when a drag may start and on every move. onMove
 * hands the two adapter positions to the adapter function, and clearView runs onDragStarted once
 * the dragged row is released.
 */
package app.tag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DispatchingHandler

class TagItemTouchCallback(
    private val adapter: (Int, Int) -> Any?,
    private val isLongPressDragEnabled: () -> Any?,
    private val onDragStarted: (() -> Any?)?
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Allow up and down drag movements, disable swipe
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipeFlags = 0 // No swipe
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun isLongPressDragEnabled(): Boolean {
        // The supplied function must return a Boolean; anything else fails the cast.
        return isLongPressDragEnabled.invoke() as Boolean
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false // Disable swipe
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Do nothing for swipe-to-dismiss, as it's disabled
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Rechecked on each move, so switching the flag off mid-drag stops further moves.
        if (!(isLongPressDragEnabled.invoke() as Boolean)) {
            return false
        }
        // Pass the source and target positions on
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // A result that is not a Boolean, such as Unit, counts as true, so the move is accepted.
        return adapter.invoke(fromPosition, toPosition) as? Boolean ?: true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Notify when drag-and-drop is complete
        onDragStarted?.invoke()
    }
}
