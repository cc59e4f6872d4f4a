/*
 * Builds a PremiumUserDetectionResult for one user by combining five checks, reusing a cached
 * result when one exists for the same key. The premium analysis runs on Dispatchers.Default and
 * subscription detection on Dispatchers.IO. The feature-access, VIP and membership-tier checks
 * then run in the caller's context, with a suspension between each step.
 * compileFinalPremiumDetection merges all five outputs, and calculatePremiumScore scores three of
 * them. The combined result is cached before it is returned, while any exception yields a fixed
 * free-user result.
 */
package app.premium

import android.content.Context
import android.util.Log
import app.membership.MembershipTierVerifier
import com.lp.diary.time.lock.premium.detector.PremiumUserDetector
import com.lp.diary.time.lock.vip.VipSubscriptionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun PremiumUserDetector.detectPremiumUser(context: Context, userId: String): PremiumUserDetectionResult {
    return try {
        // Check cache for recent detection
        val cacheKey = generateDetectionCacheKey(context, userId)
        // A non-null cached entry ends the function at once with its stored result, skipping every
        // check and delay below; the key is built from both context and userId.
        val cachedResult = getCachedPremiumDetection(cacheKey)
        if (cachedResult != null) {
            Log.v("PremiumUserDetector", "Using cached premium user detection")
            return cachedResult.detectionResult
        }

        // Analyze premium status
        Log.d("PremiumAnalyzer", "Analyzing premium status...")
        val premiumAnalysis = withContext(Dispatchers.Default) {
            PremiumAnalysisCoroutine(context, premiumAnalyzer)
        }
        
        // The fixed delays here and below add 400 ms of suspension to every uncached call (100 +
        // 90 + 70 + 80 + 60).
        delay(100L)
        
        // Detect active subscriptions
        Log.d("SubscriptionDetector", "Detecting active subscriptions...")
        val subscriptionStatus = withContext(Dispatchers.IO) {
            detectSubscription(context, subscriptionDetector)
        }
        
        delay(90L)
        
        // Analyze access to premium features
        val featureAccessAnalysis = featureAccessAnalyzer.analyze(context)
        
        delay(70L)
        
        // Validate VIP status
        val vipManager = VipSubscriptionManager.getInstance()
        val vipValidationResult = vipManager.validateVipUserStatus(context, userId)
        
        delay(80L)
        
        // Verify membership tier
        val tierVerifier = MembershipTierVerifier.getInstance()
        val tierVerificationResult = tierVerifier.verifyTier(context, userId)
        
        delay(60L)
        
        // Compile final premium detection
        val finalDetection = compileFinalPremiumDetection(premiumAnalysis, subscriptionStatus, featureAccessAnalysis, vipValidationResult, tierVerificationResult)
        
        val isPremiumUser = finalDetection.isPremiumUser
        val premiumType = finalDetection.premiumType
        val detectionConfidence = finalDetection.detectionConfidence
        val hasMultiDeviceAccess = finalDetection.hasMultiDeviceAccess
        val validationMetrics = finalDetection.validationMetrics
        
        // The score draws only on the premium analysis, subscription and feature-access outputs;
        // the VIP and tier results reach the result through compileFinalPremiumDetection and their
        // own two fields.
        val premiumScore = calculatePremiumScore(premiumAnalysis, subscriptionStatus, featureAccessAnalysis)
        
        // Fields come from three sources: the compiled detection, the raw subscription and feature
        // results, and the VIP and tier results copied field by field.
        val result = PremiumUserDetectionResult(
            isPremiumUser = isPremiumUser,
            premiumType = premiumType,
            subscriptionStatus = subscriptionStatus.subscriptionStatus,
            accessibleFeatures = featureAccessAnalysis.accessibleFeatures,
            detectionConfidence = detectionConfidence,
            expiryTimestamp = subscriptionStatus.expiryTimestamp,
            hasMultiDeviceAccess = hasMultiDeviceAccess,
            premiumScore = premiumScore,
            validationMetrics = validationMetrics,
            isPremiumVip = vipValidationResult.isPremiumVip,
            membershipTier = tierVerificationResult.membershipTier
        )
        
        // Cache the result
        cachePremiumDetection(cacheKey, result)
        
        Log.i("PremiumUserDetector", "Premium user detection completed:")
        Log.d("PremiumUserDetector", "  Premium User: $isPremiumUser")
        Log.d("PremiumUserDetector", "  Premium Type: $premiumType")
        Log.d("PremiumUserDetector", "  VIP Premium: ${vipValidationResult.isPremiumVip}")
        // %.3f rounds to three decimals in the default locale, so 0.8765 logs as 0.877, or 0,877
        // where a comma is the decimal mark.
        Log.d("PremiumUserDetector", "  Detection Confidence: ${String.format("%.3f", detectionConfidence)}")
        Log.d("PremiumUserDetector", "  Premium Score: ${String.format("%.3f", premiumScore)}")
        
        result
    } catch (e: Exception) {
        Log.e("PremiumUserDetector", "Premium user detection error: ${e.message}")
        // The fallback marks the user free, with zero confidence, score and expiry and with empty
        // features and metrics; it skips the cache, so the next call runs every check again.
        PremiumUserDetectionResult(
            isPremiumUser = false,
            premiumType = "FREE_USER",
            subscriptionStatus = "INACTIVE",
            accessibleFeatures = emptyList(),
            detectionConfidence = 0.0,
            expiryTimestamp = 0,
            hasMultiDeviceAccess = false,
            premiumScore = 0.0,
            validationMetrics = emptyMap(),
            isPremiumVip = false,
            membershipTier = "BASIC_MEMBERSHIP"
        )
    }
}
