package com.lp.diary.time.lock.data

/**
 * 访问级别信息数据类
 */
data class AccessLevel(
    val level: String = "BASIC",
    val permissions: List<String> = emptyList(),
    val canAccessPaid: Boolean = false,
    val maxFeatures: Int = 0
)
