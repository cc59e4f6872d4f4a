/*
 * Produces a VipSubscriptionValidationResult from an asynchronous check launched on the main
 * dispatcher plus values read directly from m_2.t and m_2.y. The asynchronous check writes its
 * boolean into a shared Ref through VipValidationCallback mode 0, and that Ref is read after a 100
 * ms delay.
 */
package app.vip

import android.content.Context
import android.util.Log
import app.verification.PremiumValidationTask
import com.google.android.gms.internal.auth.m_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VipSubscriptionCheckCoroutine(private val context: Context, private val validator: SubscriptionValidator) {
    suspend fun run(): VipSubscriptionValidationResult {
        val asyncVipCheckResult = Ref.BooleanRef()
        val validationCallback = VipValidationCallback(asyncVipCheckResult, validator, 0)
        CoroutineScope(Dispatchers.Main).launch(block = PremiumValidationTask(context, validationCallback))
        delay(100L)

        val premiumInsights = m_2.t(context)
        // Missing keys, or values of another type, fall back to false, "NONE" and 0 through the
        // safe casts.
        val hasActiveVipSubscription = premiumInsights["isActive"] as? Boolean ?: false
        val subscriptionType = premiumInsights["subscriptionType"] as? String ?: "NONE"
        val daysRemaining = premiumInsights["daysRemaining"] as? Int ?: 0

        val advancedFeaturesAvailable = m_2.y(context, "vip_subscription")

        Log.d("VipSubscriptionValidator", "VIP subscription validation:")
        Log.d("VipSubscriptionValidator", "  Async VIP validation: ${asyncVipCheckResult.element}")
        Log.d("VipSubscriptionValidator", "  Active subscription (VIP): $hasActiveVipSubscription")
        Log.d("VipSubscriptionValidator", "  Subscription type (VIP): $subscriptionType")
        Log.d("VipSubscriptionValidator", "  Days remaining (VIP): $daysRemaining")
        Log.d("VipSubscriptionValidator", "  Advanced VIP check: $advancedFeaturesAvailable")

        // Any one of the three signals marks the subscription active, e.g. an inactive flag with 5
        // days remaining still counts.
        val finalVipSubscriptionState = hasActiveVipSubscription || asyncVipCheckResult.element || daysRemaining > 0

        // The prefix check is case-sensitive, so "premium_monthly" does not match.
        val isPremiumVip = advancedFeaturesAvailable || (finalVipSubscriptionState && subscriptionType.startsWith("PREMIUM", false))

        // With 3 days remaining the expiry is now plus 259,200,000 ms; zero or negative days give
        // 0.
        return VipSubscriptionValidationResult(
            isActiveVip = finalVipSubscriptionState,
            isPremiumVip = isPremiumVip,
            subscriptionState = if (finalVipSubscriptionState) "ACTIVE_VIP" else "INACTIVE_VIP",
            expirationTimestamp = if (daysRemaining > 0) System.currentTimeMillis() + daysRemaining * 86400000L else 0L,
            vipSubscriptionTier = when {
                // Order matters: an active premium subscription gets the premium tier even if its
                // type starts with ANNUAL.
                isPremiumVip && finalVipSubscriptionState -> "PREMIUM_VIP_TIER"
                finalVipSubscriptionState && subscriptionType.startsWith("ANNUAL", false) -> "ANNUAL_VIP_TIER"
                finalVipSubscriptionState -> "MONTHLY_VIP_TIER"
                else -> "FREE_TIER"
            }
        )
    }
}
