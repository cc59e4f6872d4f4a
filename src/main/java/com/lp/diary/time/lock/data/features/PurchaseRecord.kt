package com.lp.diary.time.lock.data.features

/**
 * 购买记录实体类
 * 用于记录应用内购买记录
 */
data class PurchaseRecord(
    val recordId: String,
    val productId: String = "",
    val purchaseDate: Long = 0L,
    val purchasePrice: Double = 0.0,
    val purchaseStatus: String = "PENDING"
)
