/*
 * Holds one antifraud check of an order; by default it passes with zero score and takes no action.
 */
package com.lp.channel.china.pay.data

data class ChinaAntifraudCheck(
    val checkId: String,
    val orderId: String,
    val checkType: String,
    val checkResult: String = "PASS",
    val checkScore: Double = 0.0,
    val checkDetails: String = "",
    val checkTime: Long = System.currentTimeMillis(),
    val ruleMatched: List<String> = emptyList(),
    val actionTaken: String = "NONE"
)
