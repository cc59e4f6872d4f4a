/*
 * Implements many orderings in one comparator class, choosing the ordering by kind and reading its
 * helper object from delegate. Most kinds run a delegate comparator first and break ties with a
 * fixed key such as a uuid, id, date, ComponentName string or list index, so elements with equal
 * primary keys still get a set order. The other kinds compare by closeness to a target ratio,
 * position in a preference list, the first two ints of an array, toggle-button state, place usage
 * counts or distance from a location. Kinds 17 and 21 wrap another TieBreakComparator, so
 * instances can be chained.
 */
package app.dialog2

import android.content.ComponentName
import android.util.Rational
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.NamedPlace
import com.lp.diary.time.lock.feature.location.UsedPlace
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.DiaryCommentTimeComparator
import com.lp.diary.time.lock.feature.summary.MultiComparator
import app.callbacks2.MultiKeyComparator
import app.common.AppUtils
import app.diary.sync.SortComparator
import app.diary.util2.DiaryUtils
import java.util.Comparator
import notebook.NotebookContentsItem
import notebook.NotebookEntrySummary
import notebook.YourDiaryHeader
import ordering.OrderedItem

/**
 * Each comparison casts a, b and delegate to the types its kind expects, so a wrong element or
 * delegate type throws ClassCastException, and a null element fails the non-null casts.
 */
class TieBreakComparator(
    val kind: Int,
    var delegate: Any?,
) : Comparator<Any?> {
    /**
     * Kinds 10 and 11 have no branch and, like any other unlisted value, fall to the else branch.
     */
    override fun compare(a: Any?, b: Any?): Int =
        when (kind) {
            0 -> {
                val primary = (delegate as SwitchComparator).compare(a, b)
                // compareValues puts null before non-null, so among ties a diary with a null uuid
                // sorts first.
                if (primary == 0) compareValues((a as Diary).uuid, (b as Diary).uuid) else primary
            }

            1 -> {
                val primary = (delegate as SwitchComparator).compare(a, b)
                if (primary == 0) {
                    // Ties are ordered by the flattened package/class string of the two component
                    // names.
                    val first = a as ComponentName
                    val second = b as ComponentName

                    compareValues(first.flattenToString(), second.flattenToString())
                } else {
                    primary
                }
            }

            2 -> {
                val primary = (delegate as SwitchComparator).compare(a, b)
                if (primary == 0) {
                    compareValues(
                        (a as NotebookContentsItem).entry.date,
                        (b as NotebookContentsItem).entry.date,
                    )
                } else {
                    primary
                }
            }

            3 -> {
                val primary = (delegate as SwitchComparator).compare(a, b)
                // Entries whose primary keys are equal are ordered by id.
                if (primary == 0) compareValues((a as NotebookEntrySummary).id, (b as NotebookEntrySummary).id) else primary
            }

            4 -> {
                val primary = (delegate as SwitchComparator).compare(a, b)
                if (primary == 0) {
                    compareValues(
                        (a as YourDiaryHeader).uuid,
                        (b as YourDiaryHeader).uuid,
                    )
                } else {
                    primary
                }
            }

            5 -> {
                // Similarity is the smaller of the ratio and the target divided by the larger,
                // giving 1 for an exact match. With target 16/9 ≈ 1.778, 4/3 ≈ 1.333 scores 0.75
                // and 2/1 scores 0.889, so 2/1 sorts first.
                val left = a as Rational
                val right = b as Rational
                val target = delegate as Rational

                val leftSimilarity = left.toFloat().let { raw ->
                    val expected = target.toFloat()
                    if (raw <= expected) raw / expected else expected / raw
                }
                val rightSimilarity = right.toFloat().let { raw ->
                    val expected = target.toFloat()
                    if (raw <= expected) raw / expected else expected / raw
                }

                // Comparing right to left sorts in descending order of similarity, so the ratio
                // closest to the target comes first.
                rightSimilarity.compareTo(leftSimilarity)
            }

            // Kind 6 passes straight through to the delegate and adds no tie-break.
            6 -> {
                (delegate as SwitchComparator).compare(a, b)
            }

            7 -> {
                val left = a as OrderedItem
                val right = b as OrderedItem
                val preference = delegate as List<Any?>
                // indexOf returns -1 for a key missing from the list, so unknown keys sort before
                // every listed one. With the list [x, y], key y gets 1 and key z gets -1, so z
                // comes first.
                val leftIndex = preference.indexOf(left.key)
                val rightIndex = preference.indexOf(right.key)
                when {
                    leftIndex < rightIndex -> -1
                    leftIndex == rightIndex -> 0
                    else -> 1
                }
            }

            8 -> {
                // Arrays are ordered by element 0, then element 1, and anything after that is
                // ignored; an array shorter than two elements throws.
                val left = a as IntArray
                val right = b as IntArray
                when {
                    left[0] < right[0] -> -1
                    left[0] > right[0] -> 1
                    left[1] < right[1] -> -1
                    left[1] > right[1] -> 1
                    else -> 0
                }
            }

            9 -> {
                val primary = (delegate as SortComparator).compare(a, b)
                if (primary == 0) compareValues((a as Diary).uuid, (b as Diary).uuid) else primary
            }


            12 -> {
                val left = a as MaterialButton
                val right = b as MaterialButton
                val toggleGroupComparator = delegate as MaterialButtonToggleGroup
                // Boolean ordering puts false before true, so unchecked buttons come first, then
                // unpressed ones, then ties follow child order. indexOfChild gives -1 for a button
                // outside the group, which sorts it first.
                var comparison = left.isChecked.compareTo(right.isChecked)
                if (comparison == 0) {
                    comparison = left.isPressed().compareTo(right.isPressed())
                    if (comparison == 0) {
                        comparison =
                            toggleGroupComparator.indexOfChild(left).compareTo(toggleGroupComparator.indexOfChild(right))
                    }
                }

                comparison
            }

            13 -> {
                val targetPlace = b as NamedPlace
                val pickerPanel = delegate as LocationPickerPanel
                // Places missing from placeStats count as zero uses. If a has 5 uses and b has 2,
                // compareValues(2, 5) is negative, so a sorts first.
                val rightUsage = (pickerPanel.placeStats as Map<*, *>)[targetPlace.placeUuid] as UsedPlace?
                val rightCount =
                    rightUsage?.usageCount ?: 0

                val leftPlace = a as NamedPlace
                val leftUsage =
                    (pickerPanel.placeStats as Map<*, *>)[leftPlace.placeUuid] as UsedPlace?
                val leftCount =
                    leftUsage?.usageCount ?: 0

                // Most used places first
                compareValues(rightCount, leftCount)
            }

            14 -> {
                var comparison =
                    (delegate as MultiKeyComparator).compare(a, b)
                if (comparison == 0) {
                    val left = a as NamedPlace
                    // A tie on the delegate's keys is broken by the placeUuid strings.
                    comparison =
                        AppUtils.compareUtf8(left.placeUuid, (b as NamedPlace).placeUuid)
                }

                comparison
            }

            15 -> {
                var comparison =
                    (delegate as SwitchComparator).compare(a, b)
                if (comparison == 0) {
                    // Elements are pairs whose first value is a NamedPlace, and its placeUuid
                    // breaks ties.
                    val left = a as Pair<*, *>
                    comparison =
                        AppUtils.compareUtf8((left.first as NamedPlace).placeUuid, ((b as Pair<*, *>).first as NamedPlace).placeUuid)
                }

                comparison
            }

            16 -> {
                // A null distance becomes positive infinity, so places with no computable distance
                // sort after all measured ones.
                val leftDistance = DiaryUtils.distanceBetween(
                    delegate as LocationSnapshot,
                    ((a as IndexedValue<*>).value as NamedPlace).position,
                )
                    ?: Double.POSITIVE_INFINITY
                val rightDistance = DiaryUtils.distanceBetween(
                    delegate as LocationSnapshot,
                    ((b as IndexedValue<*>).value as NamedPlace).position,
                )
                    ?: Double.POSITIVE_INFINITY
                compareValues(leftDistance, rightDistance)
            }

            17 -> {
                val primary = (delegate as TieBreakComparator).compare(a, b)
                // Ties on the wrapped comparator keep the original positions carried by
                // IndexedValue.
                if (primary == 0) compareValues((a as IndexedValue<*>).index, (b as IndexedValue<*>).index) else primary
            }

            18 -> {
                // Same as kind 13, but the usage map is the delegate itself rather than a field of
                // a picker panel.
                val rightUsage = (delegate as LinkedHashMap<*, *>)[(b as NamedPlace).placeUuid] as UsedPlace?
                val rightCount =
                    rightUsage?.usageCount ?: 0
                val leftUsage = (delegate as LinkedHashMap<*, *>)[(a as NamedPlace).placeUuid] as UsedPlace?
                val leftCount =
                    leftUsage?.usageCount ?: 0

                // Most used places first
                compareValues(rightCount, leftCount)
            }

            // Identical to kind 14.
            19 -> {
                var comparison =
                    (delegate as MultiKeyComparator).compare(a, b)
                if (comparison == 0) {
                    val left = a as NamedPlace
                    comparison =
                        AppUtils.compareUtf8(left.placeUuid, (b as NamedPlace).placeUuid)
                }

                comparison
            }

            20 -> {
                val primary = (delegate as SwitchComparator).compare(a, b)
                if (primary == 0) {
                    val right = b as UsedPlace
                    val left = a as UsedPlace
                    // Most recently used first
                    compareValues(right.latestDiaryTime, left.latestDiaryTime)
                } else {
                    primary
                }
            }

            21 -> {
                var comparison =
                    (delegate as TieBreakComparator).compare(a, b)
                if (comparison == 0) {
                    val left = a as UsedPlace
                    comparison =
                        AppUtils.compareUtf8((left.place as NamedPlace).placeUuid, ((b as UsedPlace).place as NamedPlace).placeUuid)
                }

                comparison
            }

            22 -> {
                val primary = (delegate as DiaryCommentTimeComparator).compare(a, b)
                if (primary == 0) compareValues((a as DiaryComment).uuid, (b as DiaryComment).uuid) else primary
            }

            23 -> {
                // Same rule as kind 22, with a comment-time comparator first and uuid ties after
                // it.
                val primary = (delegate as DiaryCommentTimeComparator).compare(a, b)
                if (primary == 0) compareValues((a as DiaryComment).uuid, (b as DiaryComment).uuid) else primary
            }

            else -> {
                // Ties on the delegate's keys fall back to the pairs' first values, with null
                // placed first.
                val primary = (delegate as MultiComparator).compare(a, b)
                if (primary == 0) {
                    compareValues(
                        (a as Pair<Comparable<Any?>, Any?>).first,
                        (b as Pair<Comparable<Any?>, Any?>).first,
                    )
                } else {
                    primary
                }
            }
        }

    /**
     * Defaults to kind 8, whose branch never reads delegate, so leaving it null is fine for that
     * kind.
     */
    constructor() : this(kind = 8, delegate = null)
}
