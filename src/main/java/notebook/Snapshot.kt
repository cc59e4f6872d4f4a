/*
 * Holds summaries, their day-grouped index, and entries keyed by id.
 */
package notebook

data class Snapshot(
  val summaries: List<NotebookEntrySummary>,
  val index: DayGroupedContents,
  val entries: LinkedHashMap<String, NotebookEntry>
)
