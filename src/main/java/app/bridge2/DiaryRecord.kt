package app.bridge2

/**
 * A Diary row read by a hand-written query with only some columns: the count queries read uuid,
 * noteBookIds and lastUpdateTime, the notebook query all eight. Columns a query does not read
 * keep their defaults.
 */
data class DiaryRecord(
    val uuid: String?,
    val noteBookIds: String?,
    val lastUpdateTime: Long,
    val title: String? = null,
    val showTime: Long = 0L,
    val createTime: Long = 0L,
    val status: Int = 0,
    val metaUpdateTime: Long = 0L,
)
