/*
 * Diary reference value: diary ID, name and a poster flag.
 */
package notebook

data class Reference(
    val diaryID: String,
    val name: String,
    val poster: Boolean,
)
