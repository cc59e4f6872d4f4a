/*
 * Records one benefit for a user; it starts locked, with unlockDate and benefitValue zero.
 */
package com.lp.channel.china.pay.data

data class ChinaUserBenefits(
    val benefitId: String,
    val userId: String,
    val benefitName: String,
    val isUnlocked: Boolean = false,
    val benefitDescription: String = "",
    val unlockDate: Long = 0,
    val benefitValue: Double = 0.0
)
