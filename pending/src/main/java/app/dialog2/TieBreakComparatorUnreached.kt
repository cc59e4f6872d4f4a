package app.dialog2

import layout.LayoutEntry

// TieBreakComparator's kinds 10 and 11, moved verbatim: no call site builds
// TieBreakComparator(10, …) or (11, …), and layout.LayoutEntry (with item and order) exists nowhere.
private fun tieBreakUnreached(kind: Int, delegate: Any?, a: Any?, b: Any?): Int =
        when (kind) {
            10 -> {
                val primary = (delegate as Comparator<Any?>).compare(a, b)
                if (primary != 0) {
                    primary
                } else {
                    val left = (a as LayoutEntry).item
                    val right = (b as LayoutEntry).item
                    // On a tie, the lower weight wins, then the label decides.
                    if (left.weight() == right.weight()) {
                        left.label().compareTo(right.label())
                    } else {
                        left.weight().compareTo(right.weight())
                    }
                }
            }

            11 -> {
                // This delegate is another TieBreakComparator, so tie-breaks stack.
                val primary = (delegate as TieBreakComparator).compare(a, b)
                if (primary == 0) compareValues((a as LayoutEntry).order, (b as LayoutEntry).order) else primary
            }
            else -> 0
        }
