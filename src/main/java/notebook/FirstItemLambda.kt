/*
 * Wraps one entry in DayGroupedContents and returns the first resulting item.
 */
package notebook


class FirstItemLambda(
    private val item: NotebookEntry,
) {
    fun invoke(): NotebookContentsItem {
        val listOf = DayGroupedContents(listOf(item))
        return listOf.items[0]
    }
}
