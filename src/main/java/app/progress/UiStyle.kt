package app.progress

/**
 * UI 样式参数
 */
data class UiStyle(
    val cancelBtnColor: Int,
    val cardBgColor: Int,
    val title: String?,
    val titleColor: Int,
    val desc: String?,
    val hideCancel: Boolean,
    val progressColor: Int,
    val bgColor: Int
)
