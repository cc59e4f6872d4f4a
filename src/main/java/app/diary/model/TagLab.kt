/*
 * Tag record, where only sortNum and lastUpdateTime can change.
 */
package app.diary.model

data class TagLab(
    val id: Int?,
    val name: String,
    var sortNum: Int,
    var lastUpdateTime: Long,
    val uuid: String,
    val status: Int
)
