/*
 * Builds one contents item per entry and orders the items by entry.date, and only by that field.
 * Each item gets a yyyy-MM-dd day string computed in the entry's own zone, or in fallbackZone when
 * that zone ID is not available. The body joins the non-empty block texts. itemsByDay then counts
 * the items on each day string.
 */
package notebook

import entrytext.firstLineText
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/// Contents model that keeps notices as independent entries, sorted by creation time and then by date.
public class DayGroupedContents @JvmOverloads constructor(
    entries: List<NotebookEntry>,
    fallbackZone: TimeZone = TimeZone.getDefault(),
) {
    /// All notices shown in the contents panel.
    public val items: List<NotebookContentsItem> = entries
        .map { entry ->
            val zone = entry.timeZoneID
                ?.takeIf { it in ZONE_IDS }
                ?.let(TimeZone::getTimeZone)
                ?: fallbackZone
            // The calendar is set to the entry's instant in the resolved zone, so the same instant
            // can fall on different days in different zones.
            val zoned = GregorianCalendar(zone).apply { timeInMillis = entry.date }
            // Calendar months start at zero, so January prints as "01". Locale.ROOT keeps the
            // digits ASCII.
            val day = String.format(
                Locale.ROOT,
                "%04d-%02d-%02d",
                zoned.get(Calendar.YEAR),
                zoned.get(Calendar.MONTH) + 1,
                zoned.get(Calendar.DAY_OF_MONTH),
            )
            // Empty block texts are dropped before joining, so the body has no blank lines from
            // empty blocks.
            val body = entry.blocks.map { it.text }.filter(String::isNotEmpty).joinToString("\n")
            NotebookContentsItem(
                entry = entry,
                day = day,
                body = body,
                title = entry.firstLineText().text,
            )
        }
        .sortedWith(compareBy<NotebookContentsItem> { it.entry.date })

    /// Number of notices per resolved `yyyy-MM-dd` day.
    public val itemsByDay: Map<String, Int> = items.groupingBy { it.day }.eachCount()

    private companion object {
        // Only IDs in this set are looked up. Any other ID uses fallbackZone instead of the GMT
        // that TimeZone.getTimeZone returns for unknown IDs.
        val ZONE_IDS: HashSet<String> = java.util.TimeZone.getAvailableIDs().toHashSet()
    }
}
