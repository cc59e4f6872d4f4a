/*
 * Diary record pairing a header with rich content; other text fields default empty, metadata null.
 */
package notebook

data class DiaryRecord(
    val header: YourDiaryHeader,
    val richContent: String,
    val smallContent: String = "",
    val picNames: String = "",
    val weather: String? = null,
    val mood: String? = null,
    val timeZoneID: String? = null,
    val sourceIssues: List<Any>? = null,
)
