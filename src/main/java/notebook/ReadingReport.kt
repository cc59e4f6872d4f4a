package notebook

import dev.obtafen.core.YourDiaryContentIssue
import dev.obtafen.core.YourDiaryReadingStatus

/**
 * Status and diagnostics for one parsed diary entry.
 *
 * @property status The library compatibility status for the parsed diary.
 * @property issues Non-fatal parser diagnostics.
 * @property ignoredAudioCount The number of diary audio attachments intentionally ignored.
 * @property metadataMediaCount The number of media references represented only by metadata.
 */
data class ReadingReport(
  val status: YourDiaryReadingStatus,
  val issues: List<YourDiaryContentIssue>,
  val ignoredAudioCount: Int,
  val metadataMediaCount: Int,
) {
  /**
   * The string lists every field, so logs show each parser issue and both media counts, under the
   * YourDiaryReadingReport label.
   */
  override fun toString(): String =
    "YourDiaryReadingReport(status=$status, issues=$issues, ignoredAudioCount=$ignoredAudioCount, metadataMediaCount=$metadataMediaCount)"
}
