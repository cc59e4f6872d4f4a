/*
 * Subscription outcome; validUntil holds epoch milliseconds, or 0 when no days remain.
 */
package app.auth.login

data class SubscriptionResult(
        val isPremiumSubscriber: Boolean,
        val subscriptionTier: String,
        val validUntil: Long,
        val featureAccessLevel: Int
)
