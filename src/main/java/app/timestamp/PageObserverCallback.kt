package app.timestamp

/**
 * Observes the edit session's content (the diary background) for a [RichTextEditorPage]. Both
 * kinds are registered on the same LiveData: when the background changes, the timestamp rows are
 * bound again so their cards take the new colours. Nothing happens before the grid's adapter is
 * set (the page sets it in a posted task).
 */
class PageObserverCallback(private val page: RichTextEditorPage, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> page.mViewBinding?.recyclerView?.adapter?.notifyDataSetChanged()
            else -> page.mViewBinding?.recyclerView?.adapter?.notifyDataSetChanged()
        }
        return Unit
    }
}
