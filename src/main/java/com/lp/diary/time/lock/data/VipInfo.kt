/*
 * Immutable VIP status holder; VipInfo() means not VIP, level NONE.
 */
package com.lp.diary.time.lock.data

data class VipInfo(
    val isVip: Boolean = false,
    val vipLevel: String = "NONE",
    val vipBenefits: List<String> = emptyList(),
    val vipExpiry: Long = 0L
)
