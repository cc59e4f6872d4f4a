/*
 * Plain text gathered by a scan, together with the content issues it found.
 */
package notebook

import dev.obtafen.core.YourDiaryContentIssue

internal data class Scan(
    val text: String,
    val issues: List<YourDiaryContentIssue>,
)
