package app.progress

import app.progress2.ProgressDetail

/**
 * 进度事件数据类
 *
 * @param observerId 事件来源的 observer 唯一标识
 * @param progress 进度值，负值表示错误态
 * @param error 错误异常（progress < 0 时随错误回调传出）
 * @param eventTime 事件产生时间戳
 */
data class ProgressItem(
    val observerId: String,
    val progress: Float,
    val error: Exception? = null,
    val eventTime: Long,
    val hasError: Boolean = false,
    /** 是否为会话结束事件 */
    val isSessionEnd: Boolean = false,
    val detail: ProgressDetail? = null
)
