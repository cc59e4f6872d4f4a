package app.vip

// Helper data classes
data class VipSubscriptionValidationResult(
    val isActiveVip: Boolean,
    val isPremiumVip: Boolean,
    val subscriptionState: String,
    val expirationTimestamp: Long,
    val vipSubscriptionTier: String
)
