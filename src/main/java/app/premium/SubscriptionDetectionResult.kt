/*
 * Carries the output of detectSubscription, whose detectionScore always falls between 0.0 and 1.0.
 */
package app.premium

data class SubscriptionDetectionResult(
    val hasActiveSubscription: Boolean,
    val subscriptionType: String,
    val subscriptionStatus: String,
    val expiryTimestamp: Long,
    val detectionScore: Double
)
