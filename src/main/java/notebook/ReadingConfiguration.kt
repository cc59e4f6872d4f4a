/*
 * Holds scan limits and three notice texts, and turns a ReadingResult into an entry. The report
 * status picks a text, which is truncated to 1024 chars, sanitized and, if still non-empty,
 * appended as one extra block. The secondary constructor uses default ContentScanLimits.
 */
package notebook

import dev.obtafen.core.YourDiaryContentIssue
import dev.obtafen.core.YourDiaryReadingStatus as ReadingStatus

data class ReadingConfiguration(
    val limits: ContentScanLimits,
    val unavailableText: String,
    val partialText: String,
    val summaryText: String,
) {
    constructor(
        unavailableText: String,
        partialText: String,
        summaryText: String,
    ) : this(ContentScanLimits(), unavailableText, partialText, summaryText)

    fun buildNotice(result: ReadingResult): NotebookEntry {
        val report = result.report
        val text: String = when (report.status) {
            ReadingStatus.unavailable -> unavailableText
            ReadingStatus.partial -> partialText
            else -> {
                val summaryUsed = YourDiaryContentIssue.summaryUsed
                // Other statuses get the summary text only when the summaryUsed issue was
                // reported. Otherwise the empty text leaves the entry unchanged.
                if (report.issues.contains(summaryUsed)) summaryText else ""
            }
        }
        val s = TextSanitizer.sanitizeText(TextSanitizer.truncateText(1024, text))
        val length = s.length
        val entry = result.entry
        if (length == 0) {
            return entry
        } else {
            return entry.copy(
                blocks = entry.blocks.plus(
                    ContentBlock(
                        text = s,
                        resourceID = null,
                        id = entry.id + ":reading-notice",
                        media = null
                    )
                )
            )
        }
    }

    override fun toString(): String =
        "YourDiaryReadingConfiguration(limits=" + limits + ", unavailableText=" + unavailableText +
            ", partialText=" + partialText + ", summaryText=" + summaryText + ")"
}
