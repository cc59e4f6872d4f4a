/*
 * Holds one immutable snapshot of premium state and decides from it whether premium is usable and
 * whether a named feature is granted. hasFeatureAccess builds on isValid, so each feature check
 * first passes the per-subscription-type validity test.
 */
package com.lp.diary.time.lock.data.premium

import java.util.Date

/**
 * 高级功能状态
 */
data class PremiumStatus(
    /**
     * 是否已激活高级功能
     */
    val isActivated: Boolean = false,

    /**
     * 订阅类型
     */
    val subscriptionType: SubscriptionType = SubscriptionType.NONE,

    /**
     * 激活时间
     */
    val activationTime: Date? = null,

    /**
     * 过期时间
     */
    val expirationTime: Date? = null,

    /**
     * 试用剩余量
     */
    val trialRemaining: Int = 0,

    /**
     * 授权密钥
     */
    val licenseKey: String? = null,

    /**
     * 设备指纹
     */
    val deviceFingerprint: String? = null,

    /**
     * 服务器验证状态
     */
    val serverValidation: Boolean = false,

    /**
     * 离线验证状态
     */
    val offlineValidation: Boolean = false,

    /**
     * 功能权限映射
     */
    val featurePermissions: Map<String, Boolean> = emptyMap()
) {
    /**
     * 检查用户是否有权限使用某个功能
     */
    fun hasFeatureAccess(feature: String): Boolean {
        // A feature missing from featurePermissions is denied, exactly like one mapped to false.
        return isValid() && featurePermissions[feature] == true
    }

    /**
     * 检查高级功能是否有效（未过期）
     */
    fun isValid(): Boolean {
        val now = System.currentTimeMillis()
        // NONE and any other unlisted type fall through to else and are never valid.
        return when (subscriptionType) {
            SubscriptionType.LIFETIME -> {
                isActivated && serverValidation
            }
            // Trial ignores expiry and server validation; a trialRemaining of 1 passes, 0 fails.
            SubscriptionType.TRIAL -> {
                isActivated && trialRemaining > 0
            }
            SubscriptionType.MONTHLY, SubscriptionType.YEARLY -> {
                // The comparison is strict, so an expiry equal to now already counts as expired.
                isActivated && expirationTime != null && 
                expirationTime.time > now && serverValidation
            }
            else -> false
        }
    }
}
