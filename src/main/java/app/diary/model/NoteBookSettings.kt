/*
 * Immutable notebook settings record, where properties may be null.
 */
package app.diary.model

data class NoteBookSettings(
    val uuid: String,
    val name: String,
    val bg: String,
    val sortNum: Int,
    val lastUpdateTime: Long,
    val status: Int,
    val properties: String?  // 自定义属性
)
