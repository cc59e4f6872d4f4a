package app.notebook.ui

import androidx.recyclerview.widget.DiffUtil
import notebook.Notebook

/** Diffs two shelf lists: the same id is the same item; its contents match when the notebook and its details are equal. */
class ShelfDiffCallback(
    private val oldItems: List<Notebook>,
    private val newItems: List<Notebook>,
    private val oldDetails: Map<String, Any?>,
    private val newDetails: Map<String, Any?>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size
    override fun getNewListSize(): Int = newItems.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition]
        val new = newItems[newItemPosition]
        return old == new && oldDetails[old.id] == newDetails[new.id]
    }
}
