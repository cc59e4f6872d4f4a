/*
 * Shows the notebooks in a two-column grid, each with a cover, a name and an entry count, backed
 * by the mutable items list. Dragging a row moves it within items, tells the adapter, and passes
 * on a copy of the new order. Binding first shows the memory-cached cover, then loads a bitmap on
 * scope and swaps it in only if the holder still shows that notebook. The details map and the
 * reordering flag are read only in bind and refresh, so changing them shows only after a rebind or
 * a refresh.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.l_2
import dev.obtafen.ui.CoverImageView
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import notebook.Notebook

/**
 * The shelf: notebooks two to a row, each a cover with its name and entry count. A tap opens the
 * notebook ([onOpen] gets the notebook and its cover view for the opening animation); a long press
 * opens its menu ([onMenu]); while reordering, rows are dragged into place: [onReordered] gets the
 * new order and [onMoved] runs after each move.
 */
class NotebookShelfView(
    context: Context,
    initialItems: List<Notebook>,
    var details: Map<String, Any?>,
    val columnWidthDp: Float,
    var reordering: Boolean,
    val provider: ShelfCache,
    val strings: l_2,
    private val onOpen: (Any?, Any?) -> Any?,
    private val onMenu: (Any) -> Any,
    private val onMoved: () -> Unit,
    private val onReordered: (Any) -> Any,
) : RecyclerView(context) {
    /**
     * A copy of initialItems; the adapter reads it and drags rearrange it, so it is always the
     * order on screen.
     */
    val items: MutableList<Notebook> = ArrayList(initialItems)
    /**
     * Main.immediate keeps cover loads on the main thread where the views are set; SupervisorJob
     * stops one failed load from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * All four drag directions suit a grid; the swipe flags are 0, so swiping is off.
     */
    val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
    ) {
        // While reordering, a long press drags; the long-click listener also starts a drag itself.
        override fun isLongPressDragEnabled(): Boolean = reordering

        override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            // A holder that is not bound or is awaiting a layout update reports -1, and then the
            // move is refused.
            if (from < 0 || to < 0) return false
            // Remove-then-insert: with [A,B,C,D], a move from 0 to 3 removes A to give [B,C,D],
            // then inserts it at 3 to give [B,C,D,A].
            items.add(to, items.removeAt(from))
            adapter?.notifyItemMoved(from, to)
            // A snapshot, so later drags do not change the list already passed on.
            onReordered(items.toList())
            onMoved()
            return true
        }

        override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}
    })

    init {
        layoutManager = GridLayoutManager(context, 2)
        adapter = ShelfListAdapter()
        clipToPadding = false
        touchHelper.attachToRecyclerView(this)
    }

    /**
     * Truncates toward zero: 10.5 px becomes 10.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density).toInt()

    inner class ShelfListAdapter : Adapter<BookHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
            val column = LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
            val cover = CoverImageView(parent.context)
            val frame = FrameLayout(parent.context)
            // The cover is columnWidthDp wide and 1.4 times as tall; 100 dp at density 2 gives 200
            // x 280 px.
            frame.addView(cover, FrameLayout.LayoutParams(dp(columnWidthDp), dp(columnWidthDp * 1.4f)))
            column.addView(frame)
            val name = TextView(parent.context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f); gravity = Gravity.CENTER }
            val count = TextView(parent.context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f); gravity = Gravity.CENTER }
            column.addView(name)
            column.addView(count)
            column.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            return BookHolder(column, frame, cover, name, count)
        }

        override fun onBindViewHolder(holder: BookHolder, position: Int) {
            holder.bind(items[position])
        }
    }

    inner class BookHolder(
        root: LinearLayout,
        val frame: FrameLayout,
        val cover: CoverImageView,
        val name: TextView,
        val count: TextView,
    ) : ViewHolder(root) {
        /**
         * The notebook last bound; the cover load checks it so a recycled holder does not take
         * another notebook's bitmap.
         */
        var book: Notebook? = null

        fun bind(item: Notebook) {
            book = item
            // The cover's parent carries the book id, so a closing reader can find its cover again.
            frame.tag = item.id
            name.text = item.name
            cover.setImageDrawable(provider.getMemoryCached(resources, item))
            val widthPx = dp(columnWidthDp)
            scope.launch {
                val drawable = provider.loadBitmap(item, widthPx) as? Drawable
                // A null result or a holder already rebound keeps the current image.
                if (book == item && drawable != null) cover.setImageDrawable(drawable)
            }
            refresh()
            itemView.setOnClickListener {
                // Reads book at click time so the listener acts on the latest bind.
                val current = book ?: return@setOnClickListener
                if (!reordering) onOpen(current, cover)
            }
            itemView.setOnLongClickListener {
                val current = book ?: return@setOnLongClickListener false
                if (reordering) {
                    touchHelper.startDrag(this)
                } else {
                    onMenu(current)
                }
                // The long press is consumed in both modes.
                true
            }
        }

        /** Shows the current entry count and the reordering state. */
        fun refresh() {
            // Does nothing before the first bind.
            val item = book ?: return
            val entries = details[item.id]
            // A missing or non-numeric count leaves the text blank.
            count.text = if (entries is Number) strings.r(entries.toInt(), "entries") else ""
            itemView.alpha = if (reordering) 0.85f else 1f
        }
    }
}
