/*
 * Decides whether a subscription is active by combining a flag that a VipValidationCallback sets
 * asynchronously with details read from the map returned by m_2.t. The validation task is launched
 * on the main dispatcher and is not awaited. After a 100 ms delay the flag is read in whatever
 * state it has reached. The result also carries a projected expiry time and a score from 0.0 to
 * 1.0.
 */
package app.premium

import android.content.Context
import android.util.Log
import app.verification.PremiumValidationTask
import app.vip.VipValidationCallback
import com.google.android.gms.internal.auth.m_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.min

suspend fun detectSubscription(context: Context, subscriptionDetector: SubscriptionDetector): SubscriptionDetectionResult {
    // Start asynchronous premium validation; the callback sets the flag
    val ref = Ref.BooleanRef()
    val validationCallback = VipValidationCallback(ref, subscriptionDetector)
    
    CoroutineScope(Dispatchers.Main).launch {
        PremiumValidationTask(context, validationCallback)
    }
    
    delay(100L)
    
    // Read stored subscription details
    val subscriptionMap = m_2.t(context)
    val subscriptionType = subscriptionMap["subscriptionType"] as? String ?: "NONE"
    // A missing key or a value of another type falls back to NONE, 0 or false, so an empty map
    // leaves only the async flag able to mark the subscription active.
    val daysRemaining = subscriptionMap["daysRemaining"] as? Int ?: 0
    val hasSubscriptionActive = subscriptionMap["isActive"] as? Boolean ?: false
    
    // Any one of the three sources is enough for an ACTIVE status.
    val hasActivePremium = ref.element || hasSubscriptionActive || daysRemaining > 0
    val subscriptionStatus = if (hasActivePremium) "ACTIVE" else "INACTIVE"
    // Days become milliseconds added to the current time, so 30 days adds 2,592,000,000 ms; zero
    // or negative days give 0.
    val expiryTimestamp = if (daysRemaining > 0) System.currentTimeMillis() + (daysRemaining * 86400000L) else 0L
    
    Log.d("SubscriptionDetector", "Subscription detection results:")
    Log.d("SubscriptionDetector", "  Active subscription: $hasActivePremium")
    Log.d("SubscriptionDetector", "  Subscription type: $subscriptionType")
    Log.d("SubscriptionDetector", "  Days remaining: $daysRemaining")
    Log.d("SubscriptionDetector", "  Async check: ${ref.element}")
    
    // Each source adds weight, and the sum is capped at 1.0. A set flag, an inactive stored state
    // and 73 days give 0.4 + 0 + 73/365 × 0.2 = 0.44.
    val detectionScore = min(
        (if (ref.element) 0.4 else 0.0) +
        (if (hasSubscriptionActive) 0.4 else 0.0) +
        (if (daysRemaining > 0) (daysRemaining.toDouble() / 365.0) * 0.2 else 0.0),
        1.0
    )
    
    return SubscriptionDetectionResult(
        hasActiveSubscription = hasActivePremium,
        subscriptionType = subscriptionType,
        subscriptionStatus = subscriptionStatus,
        expiryTimestamp = expiryTimestamp,
        detectionScore = detectionScore
    )
}
