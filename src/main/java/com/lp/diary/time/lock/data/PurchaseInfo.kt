package com.lp.diary.time.lock.data

/**
 * 购买信息数据类
 */
data class PurchaseInfo(
    val productId: String,
    val isPurchased: Boolean = false,
    val purchaseTime: Long = 0L,
    val purchaseToken: String = ""
)
