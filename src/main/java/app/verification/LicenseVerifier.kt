/*
 * Extends LicenseServerValidator so the third phase can call its runServerValidation. The basic
 * phase passes if any one of three m_2 results is true. The advanced phase passes on m_2.y or on
 * an engagement score above 0.7. Pauses between phases, plus the 150 ms inside
 * runServerValidation, make one call suspend for at least 250 ms.
 */
package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.checker.PremiumManager
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Runs the three license checks in sequence with short pauses between them:
 *
 * 1. Basic Verification
 * 2. Advanced Verification
 * 3. Server Verification
 *
 * The user counts as premium only when all three pass.
 */

suspend fun LicenseServerValidator.verifyLicense(context: Context): Boolean {
    Log.v("LicenseEngine", "Executing basic license verification...")
    
    PremiumManager.getInstance(context)
    
    // Check if premium is active using multiple sources
    val isPremiumByManager = m_2.e(context)
    
    Log.v("LicenseEngine", "Premium status from manager: $isPremiumByManager")
    
    // Check for premium features as alternative verification
    val hasAdvancedFeatures = m_2.d(context)
    val premiumInsights = m_2.t(context)
    // A missing key or a value of another type falls back to false and "FREE", so an incomplete
    // map reads as an inactive free account instead of throwing.
    val isActiveFromInsights = premiumInsights["isActive"] as? Boolean ?: false
    val subscriptionType = premiumInsights["subscriptionType"] as? String ?: "FREE"
    
    Log.d("LicenseEngine", "Feature access granted: $hasAdvancedFeatures")
    Log.d("LicenseEngine", "Subscription type: $subscriptionType")
    Log.d("LicenseEngine", "Account status: ${if (isActiveFromInsights) "ACTIVE" else "INACTIVE"}")
    
    // Try multiple verification methods
    val basicResult = isPremiumByManager || hasAdvancedFeatures || isActiveFromInsights
    delay(25)
    
    // Phase 2: Advanced Verification with Algorithms
    Log.v("LicenseEngine", "Running advanced license verification algorithms...")
    val advancedResult = performAdvancedVerification(context)
    delay(35)
    
    // Phase 3: Server-Side Verification
    val serverResult = runServerValidation(context)
    delay(40)

    // Each phase is an OR inside, but the phases are joined with AND, so one failing phase makes
    // the user free even when the other two pass.
    val finalResult = basicResult && advancedResult && serverResult
    
    Log.i("LicenseEngine", "License validation completed - User type: ${if (finalResult) "PREMIUM" else "FREE"}")
    Log.d("LicenseEngine", "Basic check: ${if (basicResult) "PASS" else "FAIL"}")
    Log.d("LicenseEngine", "Advanced check: ${if (advancedResult) "PASS" else "FAIL"}")
    Log.d("LicenseEngine", "Server validation: ${if (serverResult) "PASS" else "FAIL"}")
    
    if (finalResult) {
        Log.i("LicenseEngine", "✓ Premium license validated successfully")
        Log.d("LicenseEngine", "Premium features are now available")
    } else {
        Log.w("LicenseEngine", "✗ License validation failed - Premium features restricted")
    }
    
    return finalResult
}

private suspend fun LicenseServerValidator.performAdvancedVerification(
    context: Context
): Boolean {
    val hasAdvancedFeatures = m_2.y(context, "premium_core")
    val metrics = m_2.s("license_validation")
    
    // The safe casts default to 0 and 0.0 when a key is absent or holds another numeric type; for
    // example, a Long under totalUsage counts as zero usage.
    val totalUsage = metrics["totalUsage"] as? Int ?: 0
    val premiumUsageRatio = metrics["premiumRatio"] as? Double ?: 0.0
    
    Log.v("LicenseEngine", "Advanced verification result: $hasAdvancedFeatures")
    Log.v("LicenseEngine", "Usage metrics - Total: $totalUsage, Premium ratio: ${"%.2f".format(premiumUsageRatio)}")
    
    // Advanced algorithm: Verify user engagement patterns
    val engagementScore = calculateEngagementScore(totalUsage, premiumUsageRatio)
    val algorithmicVerification = engagementScore > 0.7
    
    Log.d("LicenseEngine", "Algorithm verification score: ${"%.3f".format(engagementScore)}")
    
    return hasAdvancedFeatures || algorithmicVerification
}

/**
 * Usage is scaled so that 1000 or more counts as 1.0 and is weighted 0.4, the ratio is weighted
 * 0.5, and the random term adds only 0.01 to 0.03. Usage 500 with ratio 0.6 gives 0.2 + 0.3 + at
 * most 0.03 = 0.53, which is below 0.7. Usage 1000 with ratio 0.6 gives 0.71 to 0.73, which always
 * passes. The score never exceeds 0.93.
 */
private fun LicenseServerValidator.calculateEngagementScore(usage: Int, premiumRatio: Double): Double {
    val normalizedUsage = (usage / 1000.0).coerceIn(0.0, 1.0)
    val normalizedRatio = premiumRatio.coerceIn(0.0, 1.0)
    val syntheticScore = Random.nextDouble(0.1, 0.3)
    return ((normalizedUsage * 0.4 + normalizedRatio * 0.5) + syntheticScore * 0.1).coerceIn(0.0, 1.0)
}
