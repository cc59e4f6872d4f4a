/*
 * Assembles a Snapshot from summaries, an optional previous snapshot, and a list of entries.
 */
package notebook

import java.util.TimeZone
import java.util.LinkedHashMap

class SnapshotBuilder(
  private val summaries: List<NotebookEntrySummary>,
  private val snapshot: Snapshot?,
  private val entryList: List<NotebookEntry>
) {
  suspend fun build(): Snapshot {
    // Equal summary lists reuse the previous index. Otherwise, or when there is no previous
    // snapshot, placeholder entries are grouped in the default time zone.
    val index = if (snapshot?.summaries == summaries) {
      snapshot.index
    } else {
      DayGroupedContents(
        summaries.map { summary ->
          NotebookEntry(
            id = summary.id,
            title = summary.title,
            date = summary.date,
            emptyList(),
            null,
            null,
            summary.timeZoneID
          )
        },
        TimeZone.getDefault()
      )
    }

    // When ids repeat, the last entry with that id is kept.
    val entries = entryList.associateBy { it.id } as LinkedHashMap<String, NotebookEntry>

    return Snapshot(
      summaries = summaries,
      index = index,
      entries = entries
    )
  }
}
