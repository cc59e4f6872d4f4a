/*
 * Stateless yes/no checks, each reading fields of one data record. Three of them also compare an
 * expiry timestamp with the system clock, so the same record can pass now and fail later. No state
 * is shared, and calls may come in any order.
 */
package com.lp.diary.time.lock.data.validation

import com.lp.diary.time.lock.data.access.AccessControl
import com.lp.diary.time.lock.data.access.FeatureGate
import com.lp.diary.time.lock.data.billing.PaymentRecord
import com.lp.diary.time.lock.data.premium.PremiumFeatureAccess
import com.lp.diary.time.lock.data.premium.PremiumUserData
import com.lp.diary.time.lock.data.premium.UserStatusInfo
import com.lp.diary.time.lock.data.subscription.SubscriptionData
import com.lp.diary.time.lock.data.user.UserTypeInfo

/**
 * 数据验证工具类
 * 提供常用的数据状态检查方法
 */
object DataValidationUtils {

    /**
     * 检查用户是否为高级会员且在有效期内
     */
    fun isPremiumActive(premiumData: PremiumUserData): Boolean {
        // The strict greater-than means an expiry equal to the current millisecond already counts
        // as expired.
        return premiumData.isPremium && premiumData.premiumExpiry > System.currentTimeMillis()
    }

    /**
     * 检查订阅是否有效
     */
    fun hasValidSubscription(subscriptionData: SubscriptionData): Boolean {
        // The flag and the exact, case-sensitive "ACTIVE" state must both hold.
        return subscriptionData.isActive && subscriptionData.subscriptionState == "ACTIVE"
    }

    /**
     * 检查用户权限
     */
    fun hasPermission(accessControl: AccessControl, permission: String): Boolean {
        // The permission must match exactly, and access lapses once accessExpiry is not after now.
        return accessControl.permissions.contains(permission) && accessControl.accessExpiry > System.currentTimeMillis()
    }

    /**
     * 计算用户等级
     */
    fun calculateUserLevel(userTypeInfo: UserTypeInfo): Int {
        // The stored userLevel is ignored; for example, "PRO" yields 3, and lower-case "vip" falls
        // to else and yields 1.
        return when (userTypeInfo.userType) {
            "STANDARD" -> 2
            "PREMIUM" -> 4
            "PRO" -> 3
            "VIP" -> 5
            else -> 1
        }
    }

    /**
     * 验证支付状态
     */
    fun validatePaymentStatus(paymentRecord: PaymentRecord): Boolean {
        // A zero or negative amount fails even when the status is "COMPLETED".
        return paymentRecord.paymentStatus == "COMPLETED" && paymentRecord.amount > 0
    }

    /**
     * 检查功能是否解锁
     */
    fun isFeatureUnlocked(featureAccess: PremiumFeatureAccess): Boolean {
        // Level "BASIC" counts as locked even when hasAccess is true.
        return featureAccess.hasAccess && featureAccess.accessLevel != "BASIC"
    }

    /**
     * 检查用户是否为VIP
     */
    fun isUserVip(vipInfo: UserStatusInfo): Boolean {
        return vipInfo.isVip && vipInfo.vipExpiry > System.currentTimeMillis()
    }

    /**
     * 检查功能门控是否开放
     */
    fun isFeatureGateOpen(featureGate: FeatureGate): Boolean {
        // An empty gateRequirement makes the gate count as closed regardless of isOpen.
        return featureGate.isOpen && featureGate.gateRequirement.isNotEmpty()
    }
}
