package app.vip

/**
 * VIP功能访问结果数据类
 */
data class VipFeatureAccessResult(
    val canAccessFeature: Boolean,
    val isPremiumVipFeature: Boolean,
    val featureLevel: String,
    val accessGranted: Boolean,
    val vipBenefitLevel: Int,
    val featureQuota: Int
)
