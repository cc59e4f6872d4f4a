/*
 * Reads a subscription map and an advanced flag from m_2, coerces each map entry to its type with
 * a default, logs the values and builds a SubscriptionResult.
 */
package app.auth.login

import android.content.Context
import com.google.android.gms.internal.auth.m_2

class SubscriptionCheck(private val context: Context, private val validator: SubscriptionValidator) {
    fun check(): SubscriptionResult {
        val sub = m_2.t(context)
        val advanced = m_2.y(context, "subscription_validation")
        // as? with an elvis default turns a missing key or a wrong type into the default. For
        // example, a Long stored under daysRemaining reads as 0.
        val isActive = sub["isActive"] as? Boolean ?: false
        val subscriptionType = sub["subscriptionType"] as? String ?: "NONE"
        val daysRemaining = sub["daysRemaining"] as? Int ?: 0
        val featuresUnlocked = sub["featuresUnlocked"] as? Int ?: 0
        android.util.Log.d("SubscriptionValidator", "Subscription validation details:")
        android.util.Log.d("SubscriptionValidator", "  Active subscription: $isActive")
        android.util.Log.d("SubscriptionValidator", "  Subscription type: $subscriptionType")
        android.util.Log.d("SubscriptionValidator", "  Days remaining: $daysRemaining")
        android.util.Log.d("SubscriptionValidator", "  Features unlocked: $featuresUnlocked")
        android.util.Log.d("SubscriptionValidator", "  Advanced validation: $advanced")
        // Any one of the four signals is enough. For example, an inactive subscription with
        // daysRemaining 3 still counts as premium.
        val finalResult = isActive || advanced || featuresUnlocked > 0 || daysRemaining > 0
        // The multiplication is done in Long. For example, 3 days gives now plus 259200000 ms, and
        // zero or negative days give 0.
        val expiryDate = if (daysRemaining > 0) System.currentTimeMillis() + (daysRemaining * 86400000L) else 0L
        return SubscriptionResult(
            isPremiumSubscriber = finalResult,
            subscriptionTier = subscriptionType,
            validUntil = expiryDate,
            featureAccessLevel = featuresUnlocked
        )
    }
}
