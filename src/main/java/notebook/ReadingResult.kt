package notebook

/**
 * Parse result for one diary entry together with its report.
 *
 * @property entry The parsed diary entry.
 * @property report Parser status and non-fatal diagnostics.
 */
data class ReadingResult(
  val entry: NotebookEntry,
  val report: ReadingReport,
) {
  /**
   * The string embeds the full entry and the report under the YourDiaryReadingResult label.
   */
  override fun toString(): String = "YourDiaryReadingResult(entry=$entry, report=$report)"
}
