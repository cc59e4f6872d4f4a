/*
 * Records one order status change, timed at construction in epoch milliseconds, with SYSTEM as the
 * default operator.
 */
package com.lp.channel.china.pay.data

data class ChinaOrderStatusHistory(
    val historyId: String,
    val orderId: String,
    val fromStatus: String,
    val toStatus: String,
    val changeReason: String = "",
    val changeTime: Long = System.currentTimeMillis(),
    val operatorId: String = "SYSTEM",
    val remarks: String = ""
)
