package notebook

/** A live diary of a notebook as the notebook screens list it: its id, title and times. */
data class EntrySummary(
    val uuid: String?,
    val title: String?,
    val noteBookIds: String?,
    val showTime: Long,
    val createTime: Long,
    val lastUpdateTime: Long,
    val status: Int,
    val metaUpdateTime: Long,
)
