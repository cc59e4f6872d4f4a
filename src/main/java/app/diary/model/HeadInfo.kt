package app.diary.model

// HeadInfo.kt - 页头信息数据类
data class HeadInfo(
    val id: Int?,
    val icon: String,
    val content: String,
    val isSys: Boolean,
    val challengeInfo: String,
    val lastUpdateTime: Long
)
