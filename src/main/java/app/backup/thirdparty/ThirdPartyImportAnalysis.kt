/*
 * Collects an import analysis: parsed records, issues, warnings, nullable first and last
 * timestamps, source moods and tags, a rich-text count, and importable, unavailable and declared
 * counts for images, videos and audio.
 */
package app.backup.thirdparty

data class ThirdPartyImportAnalysis(
    val records: ArrayList<ThirdPartyImportRecord>,
    val issues: List<ThirdPartyImportIssue>,
    val warnings: ArrayList<String>,
    val firstTimestamp: Long?,
    val lastTimestamp: Long?,
    val sourceMoods: List<String>,
    val sourceTags: ArrayList<String>,
    val richTextCount: Int,
    val importableImageCount: Int,
    val unavailableImageCount: Int,
    val declaredImageCount: Int,
    val importableVideoCount: Int,
    val unavailableVideoCount: Int,
    val declaredVideoCount: Int,
    val importableAudioCount: Int,
    val unavailableAudioCount: Int,
    val declaredAudioCount: Int
)
