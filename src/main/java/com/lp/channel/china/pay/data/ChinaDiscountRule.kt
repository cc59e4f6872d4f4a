/*
 * Describes a discount rule; by default it is an active percentage rule of zero value with no
 * minimum purchase.
 */
package com.lp.channel.china.pay.data

data class ChinaDiscountRule(
    val ruleId: String,
    val ruleName: String,
    val discountType: String = "PERCENTAGE",
    val discountValue: Double = 0.0,
    val minPurchaseAmount: Double = 0.0,
    val maxDiscountAmount: Double = Double.MAX_VALUE,
    val isActive: Boolean = true,
    val applicableProducts: List<String> = emptyList()
)
