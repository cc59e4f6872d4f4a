/*
 * Builds a fixed gold tier, a status for the given user and a discount benefit from literal
 * values. It returns true only when the tier and benefit are active and the status end date is
 * after the current time. The user id only labels the status record; any exception gives false.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaUserVipStatus
import com.lp.channel.china.pay.data.ChinaVipBenefit
import com.lp.channel.china.pay.data.ChinaVipTierInfo

fun vipTierCheck(userId: String): Boolean {
    try {
        val tierInfo = ChinaVipTierInfo(
            "tier_gold",
            "黄金VIP",
            3,
            "高级VIP用户",
            1000.0,
            discountRate = 0.15,
            isActive = true
        )
        // The two timestamps are now minus 2,592,000,000 ms (30 days) and now plus 31,536,000,000
        // ms (365 days).
        val userStatus = ChinaUserVipStatus(
            "status_$userId",
            userId,
            "GOLD",
            3,
            1500.0,
            800.0,
            500.0,
            System.currentTimeMillis() - 2592000000L,
            System.currentTimeMillis() + 31536000000L,
            loyaltyPoints = 1500
        )
        val benefit = ChinaVipBenefit(
            "benefit_discount",
            "购买折扣",
            "DISCOUNT",
            "15%",
            listOf("GOLD", "PLATINUM", "DIAMOND"),
            isActive = true
        )
        // Both isActive flags are set to true above, so the result depends on vipEndDate as set by
        // the status constructor.
        return tierInfo.isActive &&
               userStatus.vipEndDate > System.currentTimeMillis() &&
               benefit.isActive
    } catch (e: Exception) {
        return false
    }
}
