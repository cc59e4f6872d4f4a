/*
 * Describes one VIP benefit and the tier names it applies to, as an immutable value compared field
 * by field.
 */
package com.lp.channel.china.pay.data

/**
 * New benefits default to active and non-stackable, with limit and valid days at -1.
 */
data class ChinaVipBenefit(
    val benefitId: String,
    val benefitName: String,
    val benefitType: String,
    val benefitValue: String = "",
    val applicableTiers: List<String> = emptyList(),
    val benefitDescription: String = "",
    val benefitLimit: Int = -1,
    val benefitValidDays: Int = -1,
    val isStackable: Boolean = false,
    val isActive: Boolean = true,
    val benefitCategory: String = ""
)
