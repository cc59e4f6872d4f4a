package com.lp.channel.china.pay.data

/**
 * 中国市场 - 用户支付信息
 */

data class ChinaUserPaymentInfo(
    val userId: String,
    val isVipUser: Boolean = false,
    val vipLevel: String = "NONE",
    val vipExpiry: Long = 0,
    val paymentMethods: List<String> = emptyList(),
    val totalSpent: Double = 0.0,
    val lastPaymentDate: Long = 0L
)
