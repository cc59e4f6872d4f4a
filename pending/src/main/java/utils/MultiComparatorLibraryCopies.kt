// Copies moved verbatim out of utils.MultiComparator. The only
// comparator of this class that the tree builds is kind 24 (LPEditText's span order); these
// branches are comparators copied from libraries that nothing builds: PictureSelector's media and
// folder sorts (21, 22), media3's track selection orderings (1, 3-8, 18), Gson (20), Compose
// (15, 17), CameraX (16), kotlin.uuid (26), and orderings over types that exist nowhere in the
// tree (9, 10, 12, 14, 19, 23, 27 and the default Record order). Stays in pending.
package utils

import androidx.camera.core.impl.f
import androidx.compose.runtime.H_2
import androidx.media3.common.o_2
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.C_2
import com.google.common.collect.A0_2
import com.google.common.collect.y0_2
import com.google.gson.l_2
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.utils.SortUtils
import items.Item
import ui.layout.LayoutItem
import naming.NameConstants
import records.Holder
import records.Record
import scores.Score
import tracks.Candidate
import tracks.Group
import tracks.Segment
import tracks.Span
import app.diary.util2.NamedValue
import java.util.Collections
import kotlin.uuid.Uuid
import java.util.Comparator

private class MultiComparatorLibraryCopies(
    @JvmField val type: Int
) : Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int {

        when (type) {

            27 -> {
                // Holders sort by their note's created value, ascending.
                val a = (o1 as Holder).note.created
                val b = (o2 as Holder).note.created
                return a.compareTo(b)
            }

            26 -> {
                val a = o1 as Uuid
                val b = o2 as Uuid
                return Uuid.a(a, b)
            }

            23 -> {
                val a = o1 as Item
                val b = o2 as Item

                // b is compared to a, so titles sort in descending order.
                return b.title.compareTo(a.title)
            }

            22 -> {
                val a = o1 as LocalMediaFolder
                val b = o2 as LocalMediaFolder

                return SortUtils.a(a, b)
            }

            21 -> {
                val a = o1 as LocalMedia
                val b = o2 as LocalMedia

                return SortUtils.b(a, b)
            }

            20 -> {
                val a = o1 as l_2
                val b = o2 as l_2

                // The "priority" field decides first; the "id" field only breaks ties.
                val cmp = a.f("priority").a()
                    .compareTo(b.f("priority").a())

                return if (cmp != 0)
                    cmp
                else a.f("id").d()
                    .compareTo(b.f("id").d())
            }

            19 -> {

                // o2 is compared to o1 at every level, so this sorts descending on a, then c, then
                // d.
                var cmp =
                    (o2 as C_2).a.compareTo(
                        (o1 as C_2).a
                    )

                if (cmp == 0) {
                    cmp = o2.c.compareTo(o1.c)
                    if (cmp == 0) {
                        cmp = o2.d.compareTo(o1.d)
                    }
                }

                return cmp
            }

            18 -> {
                // Only b is descending; ties fall back to ascending c, then ascending d.
                val a = (o2 as C_2).b.compareTo(
                    (o1 as C_2).b
                )

                if (a == 0) {
                    val b = o1.c.compareTo(
                        o2.c
                    )
                    if (b == 0) {
                        return o1.d.compareTo(
                            o2.d
                        )
                    } else return b
                } else {
                    return a
                }
            }

            17 -> {
                val a = o1 as H_2
                val b = o2 as H_2

                // compareValues puts null before any non-null value.
                return compareValues(a.b, b.b)
            }

            16 -> {
                val t1 = o1 as f
                val t2 = o2 as f

                return t1.a.compareTo(t2.a)
            }

            15 -> {
                val a = (o1 as LayoutItem).node.position.y
                val b = (o2 as LayoutItem).node.position.y

                // Items at the same y keep their index() order, so the sort never depends on input
                // order for a row.
                if (a == b) {
                    return compareValues(
                        o1.index(),
                        o2.index()
                    )
                } else return a.compareTo(b)
            }

            14 -> {
                val a = o1 as File
                val b = o2 as File

                // Only the first PREFIX_LENGTH characters count, so names sharing that prefix
                // compare equal; a shorter name makes substring throw
                // StringIndexOutOfBoundsException.
                val l = NameConstants.PREFIX_LENGTH
                return a.name.substring(
                    0,
                    l
                )
                    .compareTo(
                        b.name.substring(
                            0,
                            l
                        )
                    )
            }

            12 -> {
                return (o1 as NamedValue).key.compareTo(
                    (o2 as NamedValue).key
                )
            }

            10 -> {
                return (o1 as Score).value.compareTo(
                    (o2 as Score).value
                )
            }

            9 -> {
                return (o1 as Score).index - (o2 as Score).index
            }

            8 -> {
                val a = o1 as Candidate
                val b = o2 as Candidate

                // Values are ordered in reverse unless both flags are set
                val d = if (
                    a.withinLimits && a.supported
                )
                    // d is chosen from a's flags alone; b's flags play no part.
                    DefaultTrackSelector.k
                else
                    DefaultTrackSelector.k.e()

                return A0_2.a
                    .c(
                        d,
                        a.primaryScore,
                        b.primaryScore
                    )
                    .c(
                        d,
                        a.secondaryScore,
                        b.secondaryScore
                    )
                    .f()
            }

            7 -> {
                return Candidate.compareCandidates(
                    o1 as Candidate,
                    o2 as Candidate
                )
            }

            6 -> {
                // Only the first Group of each list is compared; an empty list throws
                // IndexOutOfBoundsException.
                return (o1 as List<Group>)[0]
                    .compareWith(
                        (o2 as List<Group>)[0]
                    )
            }

            5 -> {
                // Each list is represented by its largest Span by natural order; Collections.max
                // throws NoSuchElementException on an empty list.
                return (Collections.max(
                    o1 as List<Span>
                ) as Span).compareWith(
                    Collections.max(
                        o2 as List<Span>
                    ) as Span
                )
            }

            4 -> {
                // Each list is reduced to its greatest element under ordering 7 and, separately,
                // under ordering 8; an empty list makes Collections.max throw.
                val rangesA = o1 as List<Candidate>
                val rangesB = o2 as List<Candidate>

                val preferDeferrals = y0_2.g(
                    Candidate.compareCandidates(
                        Collections.max(
                            rangesA,
                            MultiComparator(7)
                        ),
                        Collections.max(
                            rangesB,
                            MultiComparator(7)
                        )
                    )
                ).a(
                    rangesA.size,
                    rangesB.size
                )

                return preferDeferrals.c(
                    MultiComparator(8),
                    Collections.max(
                        rangesA,
                        MultiComparator(8)
                    ),
                    Collections.max(
                        rangesB,
                        MultiComparator(8)
                    )
                )
                    .f()
            }

            3 -> {

                val a =
                    (o1 as List<Segment>)[0].index
                val b =
                    (o2 as List<Segment>)[0].index
                return a.compareTo(b)
            }

            1 -> {
                val a = o1 as o_2
                val b = o2 as o_2

                // o2 comes first in the subtraction, so j sorts descending.
                return b.j - a.j
            }

            else -> {
                // Any type not matched above, including negative values, orders Records by time,
                // ascending.
                val i1 = o1 as Record
                val i2 = o2 as Record

                return i1.time.compareTo(
                    i2.time
                )
            }
        }
    }
}
