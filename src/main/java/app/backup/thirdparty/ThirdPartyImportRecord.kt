package app.backup.thirdparty

/**
 * Each media kind keeps its available, unavailable and inline paths in separate lists.
 */
data class ThirdPartyImportRecord(
    val sourceRow: Int,
    val sourceIndex: Int,
    val timestamp: Long,
    val title: String,
    val plainBody: String,
    val richBody: String,
    val sourceMoods: List<String>,
    val sourceTags: List<String>,
    val images: List<String>,
    val unavailableImages: List<String>,
    val usedRichText: Boolean,
    val inlineImagePaths: List<String>,
    val videos: List<String>,
    val unavailableVideos: List<String>,
    val inlineVideoPaths: List<String>,
    val audios: List<String>,
    val unavailableAudios: List<String>,
    val inlineAudioPaths: List<String>,
)
