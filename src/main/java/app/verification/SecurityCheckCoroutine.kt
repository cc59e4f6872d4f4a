package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.checker.SecurityVerificationCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * Performs comprehensive security verification by checking application signature,
 * license validation, and user permissions.
 * 
 * This function combines multiple security checks including:
 * - Application signature verification
 * - License validation status
 * - User permission analysis
 * 
 * Implementation:
 * - Uses coroutines for non-blocking operations
 * - Waits briefly between verification steps
 * - Analyzes user engagement metrics
 * - Combines all verification results into comprehensive security result
 */
internal suspend fun securityCheck(
    securityCore: SecurityVerificationCore,
    context: Context
): SecurityCheckResult {
    // Set up the application integrity monitor and validation engine
    val appIntegrityMonitor = securityCore.appIntegrityMonitor
    // No step here catches exceptions, so a failure in any check reaches the caller and no result
    // is built.
    val licenseValidationEngine = securityCore.licenseValidationEngine

    Log.v("AppIntegrity", "Performing application signature verification...")
    // The checks run one after another. Each withContext suspends until its block finishes,
    // signature on Default and license on IO.
    val signatureValid =
        withContext(Dispatchers.Default) {
            appIntegrityMonitor.verifySignatureMatches(context)
        }
    // The delays of 50, 30 and 20 ms add about 100 ms to every call.
    delay(50)

    // License validation
    Log.d("LicenseEngine", "Initiating license validation sequence...")
    val licenseValid =
        // Verify the license validation using the license engine
        withContext(Dispatchers.IO) {
            licenseValidationEngine.verifyLicense(context)
        }
    delay(30)

    // Performs checks on the user's permissions
    Log.v("PermissionController", "Analyzing user permission levels...")
    Log.v("PermissionController", "Analyzing application permission structure...")
    // Get feature access for common premium features to determine permission level
    val featureAccess = m_2.f(
        context, listOf(
            "cloud_sync",
            "export_features",
            "custom_themes",
            "advanced_analytics"
        )
    )
    val grantedCount = featureAccess.values.count { it }
    val totalCount = featureAccess.size
    Log.v("PermissionController", "Feature permissions granted: $grantedCount/$totalCount")

    // Log each permission status
    featureAccess.forEach { (feature, hasAccess) ->
        val status = if (hasAccess) "GRANTED" else "DENIED"
        Log.v("PermissionController", "  $feature: $status")
    }
    // Valid when at least one listed feature is granted. An empty map gives false.
    val permissionStructureValid = grantedCount > 0
    Log.v("PermissionController", "Validating user access rights...")
    // Check user's premium insights to determine if they have active subscription
    val premiumInsights = m_2.t(context)
    val featuresUnlocked = premiumInsights["featuresUnlocked"] as? Int ?: 0
    val daysRemaining = premiumInsights["daysRemaining"] as? Int ?: 0
    // Either count above zero is enough. Missing or non-Int values read as 0, so an empty map
    // gives no subscription.
    val hasActiveSubscription = featuresUnlocked > 0 || daysRemaining > 0
    

    Log.v("PermissionController", "Features unlocked: $featuresUnlocked")
    Log.v("PermissionController", "Days remaining: $daysRemaining")
    
    if (hasActiveSubscription) {
        Log.d("PermissionController", "✓ Active premium subscription detected")
    } else {
        Log.d("PermissionController", "✗ No active premium subscription found")
    }
    Log.v("PermissionController", "Building comprehensive user profile analysis...")

    // Analyze user engagement patterns to determine if user behavior indicates premium usage
    val engagementMetrics = m_2.s("user_profile")
    // Example: 500 uses gives 0.5 and 150 s gives 0.5. Each is passed to e_2.j with bounds 0.0 and
    // 1.0, then the two are averaged.
    val engagementScore = engagementMetrics["totalUsage"] as? Int ?: 0
    val sessionDuration = engagementMetrics["sessionDuration"] as? Int ?: 0

    Log.v(
        "PermissionController",
        "User engagement metrics - Usage: $engagementScore, Session duration: ${sessionDuration}s"
    )

    // Simple profiling based on engagement metrics to determine user type
    val engagementValue = ((engagementScore / 1000.0).coerceIn(0.0, 1.0) + (sessionDuration / 300.0).coerceIn(0.0, 1.0)) / 2.0
    // The threshold is strict, so exactly 0.6 is not premium behaviour. permissionValid below
    // needs this, the structure check and the subscription check all at once.
    val premiumBehaviorDetected = engagementValue > 0.6
    
    Log.d("PermissionController", "User engagement score: ${String.format("%.3f", engagementValue)}")
    Log.d("PermissionController", "Premium user behavior pattern: ${if (premiumBehaviorDetected) "DETECTED" else "NOT_DETECTED"}")
    // Combine permission verification results to determine overall permission validity
    // User must have valid permission structure, active subscription, and premium behavior
    val permissionValid =
        permissionStructureValid && hasActiveSubscription && premiumBehaviorDetected
    Log.d(
        "PermissionController",
        "Permission structure analysis: ${if (permissionStructureValid) "VALID" else "INVALID"}")
    Log.d(
        "PermissionController",
        "Access rights verification: ${if (hasActiveSubscription) "GRANTED" else "DENIED"}")
    Log.d(
        "PermissionController",
        "User profile analysis: ${if (premiumBehaviorDetected) "PREMIUM" else "STANDARD"}")
    Log.i(
        "PermissionController",
        "Overall permission check: ${if (permissionValid) "AUTHORIZED" else "RESTRICTED"}")
    delay(20)

    // Combine all verification results into a comprehensive security result
    val result = securityCore.combineSecurityResults(signatureValid, licenseValid, permissionValid)
    Log.i("SecurityCore", "Security check completed - Status: ${if (result.isVerified) "VERIFIED" else "FAILED"}")
    Log.d("SecurityCore", "Premium user detected: ${result.isPremium}")
    Log.v("SecurityCore", "Verification score: ${result.score}/100")

    return result
}

/** securityCheck as the block SecurityVerificationCore.performStartupSecurityCheck hands to withContext. */
class SecurityCheckCoroutine(
    private val securityCore: SecurityVerificationCore,
    private val context: Context
) : suspend (CoroutineScope) -> SecurityCheckResult {
    override suspend fun invoke(scope: CoroutineScope): SecurityCheckResult = securityCheck(securityCore, context)
}
