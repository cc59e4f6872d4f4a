package app.verification

import com.lp.diary.time.lock.data.premium.SubscriptionType

/**
 * Access decision for one feature, with trial days left and an optional restriction reason.
 */
data class FeatureAccessResult(
    val hasAccess: Boolean,
    val featureName: String?,
    val subscriptionType: SubscriptionType,
    val remainingTrialDays: Int,
    val isExpired: Boolean,
    val restrictionReason: String?
)
