/*
 * Compares two values in a way chosen by type, which also fixes what both arguments are cast to:
 * byte arrays, Size areas, span ranks, files by name or date, or Int codes. Arguments of the wrong
 * class throw ClassCastException, and the other types throw IllegalStateException through error.
 */
package utils

import android.text.style.CharacterStyle
import android.util.Size
import spans.SpanRanks
import java.io.File
import java.util.Comparator
import kotlin.math.sign

class MultiComparator(
    @JvmField val type: Int
) : Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int {

        when (type) {

            0 -> {
                val a = o1 as ByteArray
                val b = o2 as ByteArray

                // Shorter arrays sort first; equal lengths go by the first differing byte,
                // compared signed, so [1, 2] vs [1, 5] gives -3.
                if (a.size != b.size) return a.size - b.size

                for (i in a.indices) {
                    if (a[i] != b[i]) {
                        return a[i] - b[i]
                    }
                }
                return 0
            }

            27, 26, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 12, 10, 9, 8, 7, 6, 5, 4, 3, 1 -> error("type $type: library copy, see MultiComparatorLibraryCopies.kt")



            25 -> {
                val a = o1 as Size
                val b = o2 as Size

                // Areas are multiplied as Long so that large sizes cannot overflow Int, and sign
                // cuts the result to -1, 0 or 1: 4x5=20 vs 3x7=21 gives -1.
                return (a.width.toLong() * a.height.toLong() -
                        b.width.toLong() * b.height.toLong()).sign
            }

            24 -> {
                val a = o1 as CharacterStyle
                val b = o2 as CharacterStyle

                return SpanRanks.rankOf(a).compareTo(SpanRanks.rankOf(b))
            }











            13 -> {

                val a = o1 as File
                val b = o2 as File

                // The arguments are swapped, so names sort in descending order.
                return b.name.compareTo(a.name)
            }


            11 -> {

                val a = o1 as File
                val b = o2 as File

                // The arguments are swapped here too, so the newest file comes first.
                return b.lastModified()
                    .compareTo(a.lastModified())
            }










            2 -> {

                val typeA = o1 as Int
                val typeB = o2 as Int

                // -1 sorts before every other value
                return if (typeA == -1) {

                    if (
                        typeB == -1
                    ) {
                        0
                    } else {
                        -1
                    }

                } else {

                    if (
                        typeB == -1
                    ) {
                        1
                    } else {
                        // Otherwise codes sort in ascending order: 3 vs 7 gives -4.
                        typeA - typeB
                    }
                }
            }

            else -> error("type $type: library copy, see MultiComparatorLibraryCopies.kt")
        }
    }
}
