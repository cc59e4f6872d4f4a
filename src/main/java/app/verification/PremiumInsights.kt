package app.verification

import com.lp.diary.time.lock.data.premium.SubscriptionType

/**
 * DATA CLASS: PREMIUM INSIGHTS
 * Premium status, feature counts and usage statistics
 */
data class PremiumInsights(
    val isActive: Boolean,
    val subscriptionType: SubscriptionType,
    val daysRemaining: Int,
    val featuresUnlocked: Int,
    val totalFeatures: Int,
    val lastValidationTime: Long,
    val validationScore: Int,
    val usageStatistics: Map<String, Any>
)
