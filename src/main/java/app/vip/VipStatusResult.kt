package app.vip

/**
 * VIP状态结果数据类
 */
data class VipStatusResult(
    val isVipUser: Boolean,
    val vipTier: String,
    val subscriptionStatus: String,
    val vipBenefits: List<String>,
    val expirationDate: Long,
    val canAccessVipFeatures: Boolean,
    val vipScore: Double,
    val isPremiumVip: Boolean
)
