/*
 * Builds a yearly subscription for the user that starts now and ends 365 days later, along with
 * three unlocked benefits. It returns true only when the subscription check passes, every benefit
 * is unlocked with a positive total value, and that total reaches 100.0.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaUserBenefits
import com.lp.channel.china.pay.data.ChinaVipSubscription

/**
 * VIP权益检查协程
 * 用于检查VIP用户权益和订阅状态验证
 */
suspend fun checkVipBenefits(userId: String): Boolean {
    // Exceptions thrown while building the subscription or the benefits, or while checking them,
    // are caught below and become false.
    return try {
        // 创建VIP订阅信息
        val subscription = ChinaVipSubscription(
            subscriptionId = "sub_${System.currentTimeMillis()}",
            userId = userId,
            isVip = true,
            subscriptionType = "YEARLY_VIP",
            startDate = System.currentTimeMillis(),
            endDate = System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L,
            autoRenew = true,
            paymentMethod = "ALIPAY",
        )

        // 创建用户权益
        val benefits = listOf(
            ChinaUserBenefits(
                userId = userId,
                benefitId = "benefit_no_ads",
                benefitType = "无广告体验",
                isUnlocked = true,
                description = "享受无广告的纯净使用体验",
                unlockDate = System.currentTimeMillis(),
                benefitValue = 30.0,
            ),
            ChinaUserBenefits(
                userId = userId,
                benefitId = "benefit_cloud_sync",
                benefitType = "云端同步",
                isUnlocked = true,
                description = "数据云端备份和多设备同步",
                unlockDate = System.currentTimeMillis(),
                benefitValue = 50.0,
            ),
            ChinaUserBenefits(
                userId = userId,
                benefitId = "benefit_premium_themes",
                benefitType = "高级主题",
                isUnlocked = true,
                description = "解锁所有高级主题和个性化选项",
                unlockDate = System.currentTimeMillis(),
                benefitValue = 20.0,
            ),
        )

        // 验证VIP订阅
        val subscriptionValid = subscription.isActive &&
            subscription.endDate > System.currentTimeMillis() &&
            "VIP" in subscription.subscriptionType

        // 验证权益全部解锁且总价值为正
        val benefitsValid = benefits.all { it.isUnlocked } && benefits.sumOf { it.benefitValue } > 0.0

        // 验证权益价值
        val totalValue = benefits.sumOf { it.benefitValue }
        // The three benefit values add up to 30.0 + 50.0 + 20.0 = 100.0. That meets the threshold
        // exactly because the comparison is >= rather than >.
        val valueSufficient = totalValue >= 100.0 // 总价值应不少于100元

        // subscriptionValid reads isActive from ChinaVipSubscription. It also needs endDate, which
        // is the current time plus 365*24*60*60*1000 = 31536000000 ms, to lie after the time read
        // at the check, and needs the subscription type to contain VIP, which YEARLY_VIP does.
        subscriptionValid && benefitsValid && valueSufficient
    } catch (e: Exception) {
        false
    }
}
