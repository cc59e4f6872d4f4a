package comparators

import app.notebook.NotebookRecord

/** Orders notebook records; kind 8 by sort number, then by uuid. */
internal class OrderComparator(private val kind: Int) : Comparator<NotebookRecord> {
    override fun compare(a: NotebookRecord, b: NotebookRecord): Int = when (kind) {
        8 -> compareValuesBy(a, b, { it.sortNum }, { it.uuid })
        else -> throw IllegalArgumentException("unknown order $kind")
    }
}
