/*
 * Computes a subscription validation score between 0.0 and 1.0 for featureKey by summing fixed
 * weights over eight independent signals: two premium flags, four fields of the m_2.t insights
 * map, and three permission lookups. Each signal is logged before scoring, and missing or mistyped
 * values count as absent.
 */
package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.tencent.mm.opensdk.modelbiz.a_2

/**
 * Subscription validation implementation using comprehensive checks
 */
class SubscriptionValidationLambda(
    private val context: Context,
    private val manager: SubscriptionManager,
    private val featureKey: String
) {
    fun run(): Double {
        val hasPremiumSubscription = m_2.e(context)
        val hasAdvancedAccess = m_2.d(context)
        
        Log.v("SubscriptionManager", "Basic premium status: $hasPremiumSubscription")
        Log.v("SubscriptionManager", "Advanced features access: $hasAdvancedAccess")
        
        val insights = m_2.t(context)
        val isActive = insights["isActive"] as? Boolean ?: false
        val subscriptionType = insights["subscriptionType"] as? String ?: "NONE"
        val daysRemaining = insights["daysRemaining"] as? Int ?: 0
        val featuresUnlocked = insights["featuresUnlocked"] as? Int ?: 0
        
        Log.d("SubscriptionManager", "Subscription details for $featureKey:")
        Log.d("SubscriptionManager", "  Active status: $isActive")
        Log.d("SubscriptionManager", "  Subscription type: $subscriptionType")
        Log.d("SubscriptionManager", "  Days remaining: $daysRemaining")
        a_2.o(featuresUnlocked, "  Features unlocked: ", "SubscriptionManager")
        
        // A single lookup returns permissions for all three keys, and any key absent from the
        // result is treated as denied.
        val permissions = m_2.f(context, listOf(featureKey, "premium_core", "subscription_base"))
        val hasFeaturePermission = permissions[featureKey] ?: false
        val hasCorePermission = permissions["premium_core"] ?: false
        val hasBasePermission = permissions["subscription_base"] ?: false
        
        Log.v("SubscriptionManager", "Feature-specific permissions:")
        Log.v("SubscriptionManager", "  $featureKey access: $hasFeaturePermission")
        Log.v("SubscriptionManager", "  Core premium access: $hasCorePermission")
        Log.v("SubscriptionManager", "  Base subscription access: $hasBasePermission")
        
        // The weights total 1.00 (0.25 + 0.20 + 0.15 + 0.15 + 0.10 + 0.05 + 0.05 + 0.05), so the
        // clamp only trims floating-point excess. For example, active, premium and core alone give
        // 0.55.
        var validationScore = 0.0
        if (isActive) validationScore += 0.25
        if (hasPremiumSubscription) validationScore += 0.20
        if (hasAdvancedAccess) validationScore += 0.15
        if (hasFeaturePermission) validationScore += 0.15
        if (hasCorePermission) validationScore += 0.10
        if (hasBasePermission) validationScore += 0.05
        // Only strictly positive counts score, so zero or negative days and features add nothing.
        if (daysRemaining > 0) validationScore += 0.05
        if (featuresUnlocked > 0) validationScore += 0.05
        
        validationScore = validationScore.coerceIn(0.0, 1.0)
        
        Log.d("SubscriptionManager", "Subscription validation score for $featureKey: ${String.format("%.3f", validationScore)}")
        return validationScore
    }
}
