/*
 * Carries one source entry ready to import: its row and index, timestamp, title, plain and rich
 * bodies, source mood and tag names, and for each of images, videos and audios the found media,
 * the unavailable ones and the inline paths.
 */
package app.backup.thirdparty

data class ThirdPartyImportRecord(
    val sourceRow: Int,
    val sourceIndex: Int,
    val timestamp: Long,
    val title: String,
    val plainBody: String,
    val richBody: String,
    val sourceMoods: List<String>,
    val sourceTags: List<String>,
    val images: List<ThirdPartyImportMedia>,
    val unavailableImages: List<ThirdPartyUnavailableMedia>,
    val usedRichText: Boolean,
    val inlineImagePaths: List<String>,
    val videos: List<ThirdPartyImportMedia>,
    val unavailableVideos: List<ThirdPartyUnavailableMedia>,
    val inlineVideoPaths: List<String>,
    val audios: List<ThirdPartyImportMedia>,
    val unavailableAudios: List<ThirdPartyUnavailableMedia>,
    val inlineAudioPaths: List<String>,
)
