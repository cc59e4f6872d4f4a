package app.analytics

/**
 * 事件元数据
 *
 * @param sessionId 关联的 session ID
 * @param timestamp 事件时间戳
 * @param additionalCustomKeys 附加自定义键值
 */
data class EventMetadata(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, Any>
)
