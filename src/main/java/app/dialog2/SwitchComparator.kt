package app.dialog2

import app.notebook.NotebookRecord
import notebook.Notebook

/**
 * Orders elements by [kind]; [delegate] is an optional secondary comparator. Kinds written so far,
 * from their call sites:
 * 1 notebooks (notebook.Notebook) by shelf order; 11 notebook rows by sortNum;
 * 28 (place, distance) pairs by distance, nearest first.
 */
class SwitchComparator(
    val kind: Int,
    val delegate: Comparator<Any?>? = null,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val primary = when (kind) {
            1 -> compareValues((a as Notebook).order, (b as Notebook).order)
            11 -> compareValues((a as NotebookRecord).sortNum, (b as NotebookRecord).sortNum)
            28 -> compareValues((a as Pair<*, *>).second as Double, (b as Pair<*, *>).second as Double)
            else -> throw IllegalArgumentException("SwitchComparator has no ordering for kind $kind")
        }
        return if (primary == 0 && delegate != null) delegate.compare(a, b) else primary
    }
}
