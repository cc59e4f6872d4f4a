/*
 * Turns user, purchase, feature, subscription, licence and access-level records into yes/no
 * answers or an access label, each method reading only the record passed in; the object keeps no
 * state.
 */
package com.lp.diary.time.lock.data

/**
 * 数据工具类
 */
object DataUtils {
    
    /**
     * 检查用户是否已购买高级功能
     */
    fun isPremiumUser(userInfo: UserInfo): Boolean {
        return userInfo.isPremium
    }
    
    /**
     * 检查用户是否为VIP用户
     */
    fun isVipUser(userInfo: UserInfo): Boolean {
        return userInfo.isVip
    }
    
    /**
     * 获取用户访问权限类型
     */
    fun getUserAccessType(userInfo: UserInfo): String {
        // The first matching flag wins, so a user with both isVip and isPremium true gets
        // VIP_ACCESS.
        return when {
            userInfo.isVip -> "VIP_ACCESS"
            userInfo.isPremium -> "PREMIUM_ACCESS"
            userInfo.subscriptionActive -> "SUBSCRIBER_ACCESS"
            else -> "FREE_ACCESS"
        }
    }
    
    /**
     * 检查购买状态
     */
    fun isPurchased(purchaseInfo: PurchaseInfo): Boolean {
        return purchaseInfo.isPurchased
    }
    
    /**
     * 检查功能是否解锁
     */
    fun isFeatureUnlocked(featureAccess: FeatureAccess): Boolean {
        return featureAccess.isUnlocked
    }
    
    /**
     * 检查订阅是否有效
     */
    fun hasActiveSubscription(subscriptionData: SubscriptionData): Boolean {
        // Both checks must pass, so an active subscription with daysRemaining 0 counts as no
        // subscription.
        return subscriptionData.isActive && subscriptionData.daysRemaining > 0
    }
    
    /**
     * 检查许可证是否有效
     */
    fun hasValidLicense(licenseData: LicenseData): Boolean {
        // The default expirationDate of 0L is always in the past, so such a licence fails even
        // when isValid is true.
        return licenseData.isValid && licenseData.expirationDate > System.currentTimeMillis()
    }
    
    /**
     * 检查是否可以访问付费功能
     */
    fun canAccessPremiumFeatures(accessLevel: AccessLevel): Boolean {
        return accessLevel.canAccessPaid
    }
}
