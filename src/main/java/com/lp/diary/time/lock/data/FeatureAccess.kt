package com.lp.diary.time.lock.data

/**
 * 功能访问数据类
 */
data class FeatureAccess(
    val featureName: String,
    val isUnlocked: Boolean = false,
    val accessLevel: String = "BASIC",
    val unlockDate: Long = 0L
)
