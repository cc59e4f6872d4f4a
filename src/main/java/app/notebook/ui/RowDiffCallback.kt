/*
 * Compares two notebook lists for DiffUtil: rows match by id, and contents match only when the
 * notebooks are equal and both file maps hold equal values for that id.
 */
package app.notebook.ui

import androidx.recyclerview.widget.DiffUtil
import notebook.Notebook

class RowDiffCallback(
    private val oldList: List<Notebook>,
    private val newList: List<Notebook>,
    private val oldFiles: Map<String, Any?>,
    private val newFiles: LinkedHashMap<String, Any?>,
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size
    override fun areItemsTheSame(oldPos: Int, newPos: Int) =
        oldList[oldPos].id == newList[newPos].id

    /**
     * A key missing from both maps reads null on each side and so counts as equal.
     */
    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean =
        oldList[oldPos] == newList[newPos] &&
            oldFiles[oldList[oldPos].id] == newFiles[newList[newPos].id]
}
