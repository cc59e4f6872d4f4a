package notebook

import collections.ListUtils

class FirstItemLambda(
    private val item: NotebookEntry,
) {
    /**
     * Throws if the grouping produces no items for the single entry.
     */
    fun invoke(): NotebookContentsItem {
        val listOf = DayGroupedContents(ListUtils.listOf(item))
        return listOf.items[0]
    }
}
