package com.lp.diary.time.lock.data.features

/**
 * 功能解锁实体类
 * 用于管理付费功能的解锁状态
 */
data class FeatureUnlock(
    val unlockId: String,
    val featureId: String,
    val isUnlocked: Boolean = false,
    val unlockMethod: String = "",
    val unlockDate: Long = 0L
)
