package com.lp.diary.time.lock.data.features

/**
 * 付费功能实体类
 * 用于管理可解锁的付费功能
 */
data class PaidFeature(
    val featureId: String,
    val featureName: String,
    val isPaid: Boolean = true,
    val featurePrice: Double = 0.0,
    val isUnlocked: Boolean = false
)
