/*
 * Decides whether the app may use a named feature at a given access level by combining four
 * scores, and caches each decision for five minutes per package, feature and level.
 * verifyFeatureAccess looks in the cache first. On a miss it runs performDeepFeatureVerification
 * on the IO dispatcher, which gathers usage, subscription, behavioral and level scores, weights
 * them into one score, compares that with the level's threshold, and then stores the result. The
 * cache lives in a process-wide singleton, so every caller of getInstance shares the same entries.
 * Expired entries are removed when read, while the status snapshot only skips them.
 */
package com.lp.diary.time.lock.checker

import android.content.Context
import android.util.Log

import app.verification.BehavioralAnalyzer
import app.verification.CachedPermission
import app.verification.FeatureUsageTracker
import app.verification.FeatureVerificationResult
import app.verification.SubscriptionManager

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from getInstance and all callers share one
 * permission cache.
 */
class FeatureAccessVerificationCenter private constructor() {
    
    companion object {
        private const val TAG = "FeatureVerification"
        private const val CACHE_VALIDITY_MS = 300_000L // 5 minutes cache
        
        @Volatile
        @JvmField
        var instance: FeatureAccessVerificationCenter? = null

        fun getInstance(): FeatureAccessVerificationCenter =
            instance ?: synchronized(this) {
                instance ?: FeatureAccessVerificationCenter().also { instance = it }
            }
    }

    private val featureUsageTracker = FeatureUsageTracker()
    private val subscriptionManager = SubscriptionManager()
    private val behaviorialAnalyzer = BehavioralAnalyzer()
    /**
     * Maps keys built by generateCacheKey to a result plus the moment it was cached. Entries
     * expire by age, not by count, so each distinct key stays in the map until a read finds it
     * expired.
     */
    private val permissionCache = ConcurrentHashMap<String, CachedPermission>()

    // =======================================
    // COMPREHENSIVE ACCESS VERIFICATION
    // =======================================
    
    suspend fun verifyFeatureAccess(
        context: Context,
        featureKey: String,
        level: AccessLevel = AccessLevel.BASIC
    ): FeatureVerificationResult {
        
        Log.d(TAG, "Initiating feature access verification for: $featureKey")
        Log.v(TAG, "Required access level: ${level.name}")
        
        // Check cached permissions first
        val cacheKey = generateCacheKey(context, featureKey, level)
        // A hit returns at once without switching dispatchers, and this holds for denied results
        // too, so a denial also sticks for up to five minutes.
        val cachedResult = getCachedPermission(cacheKey)
        
        if (cachedResult != null) {
            Log.v(TAG, "Using cached verification result for $featureKey")
            return cachedResult.result
        }
        
        // Lookup and store are not atomic: two concurrent misses for the same key both run the
        // full verification, and the later store replaces the earlier one.
        return withContext(Dispatchers.IO) {
            val verificationResult = performDeepFeatureVerification(context, featureKey, level)
            
            // Cache the result for performance
            cachePermissionResult(cacheKey, verificationResult)
            
            Log.i(TAG, "Feature verification completed for $featureKey: Access=${verificationResult.hasAccess}, Score=${verificationResult.verificationScore}")
            
            return@withContext verificationResult
        }
    }
    
    suspend fun performDeepFeatureVerification(
        context: Context,
        featureName: String,
        level: AccessLevel
    ): FeatureVerificationResult {
        
        Log.v(TAG, "Performing deep verification analysis for $featureName...")
        
        // 1. Usage pattern analysis
        Log.v("UsageTracker", "Tracking usage patterns for feature: $featureName")
        // The sources run one after another, each on its own dispatcher, and the four delays add
        // 90 ms of suspension to every uncached verification.
        val usageScore = withContext(Dispatchers.Default) {
            featureUsageTracker.trackUsagePatterns(featureName)
        }
        delay(20)
        
        // 2. Subscription validation
        Log.v("SubscriptionManager", "Validating subscription status for feature: $featureName")
        val subscriptionScore = withContext(Dispatchers.IO) {
            subscriptionManager.validateSubscriptionStatus(context, featureName)
        }
        delay(30)
        
        // 3. Behavioral analysis
        Log.v("BehavioralAnalyzer", "Analyzing user behavior patterns for: $featureName")
        val behavioralScore = withContext(Dispatchers.Default) {
            behaviorialAnalyzer.analyzeUserBehavior(context, featureName)
        }
        delay(25)
        
        // 4. Access level verification
        val levelScore = validateAccessLevel(context, level)
        delay(15)
        
        // Worked example: usage 0.8, subscription 0.5, behavioral 0.6 and level 1.0 give 0.24 +
        // 0.20 + 0.12 + 0.10 = 0.66. That passes BASIC (0.3) but not PREMIUM (0.7).
        val overallScore = calculateVerificationScore(usageScore, subscriptionScore, behavioralScore, levelScore)
        val meetsRequirement = overallScore >= getRequiredScoreForLevel(level)
        
        // Log detailed verification information
        Log.d(TAG, "Verification scores for $featureName:")
        Log.d(TAG, "  Usage validation: ${String.format("%.2f", usageScore)}")
        Log.d(TAG, "  Subscription validation: ${String.format("%.2f", subscriptionScore)}")
        Log.d(TAG, "  Behavioral validation: ${String.format("%.2f", behavioralScore)}")
        Log.d(TAG, "  Level validation: ${String.format("%.2f", levelScore)}")
        Log.d(TAG, "  Overall score: ${String.format("%.2f", overallScore)}")
        Log.d(TAG, "  Required score: ${String.format("%.2f", getRequiredScoreForLevel(level))}")

        
        // isPremiumRequired depends only on the requested level (true for PREMIUM and ADVANCED)
        // whatever the scores. This timestamp marks the end of verification and is separate from
        // the cache timestamp.
        return FeatureVerificationResult(
            featureName = featureName,
            hasAccess = meetsRequirement,
            accessLevel = level,
            verificationScore = overallScore,
            isPremiumRequired = level != AccessLevel.BASIC,
            timestamp = System.currentTimeMillis()
        )
    }
    
    /**
     * Maps the level to a score between 0.1 and 1.0 that carries a 10% weight. An exception from
     * the premium lookup yields the low fallback instead of propagating, so a failure lowers the
     * score rather than aborting verification.
     */
    private fun validateAccessLevel(
        context: Context,
        level: AccessLevel
    ): Double {
        // Validate that user has appropriate access level for requested level
        return when (level) {
            AccessLevel.BASIC -> 1.0 // Basic level always accessible
            AccessLevel.PREMIUM -> {
                // Check if user has premium access
                try {
                    val premiumStatus = PremiumManager.getInstance(context).premiumStatus.value
                    if (premiumStatus.isActivated && premiumStatus.isValid()) 1.0 else 0.2
                } catch (e: Exception) {
                    0.2 // Fallback for premium check failure
                }
            }
            AccessLevel.ADVANCED -> {
                // Check for advanced features using our premium feature checker
                try {
                    val premiumStatus = PremiumManager.getInstance(context).premiumStatus.value
                    // "advanced_access" is not in the checker's complexity map, so only the three
                    // base layers run. Activated with permission and no license averages (1.0 +
                    // 1.0 + 0.3) / 3 ≈ 0.77, which is above 0.7. Without the permission the
                    // average is about 0.43, which gives 0.1.
                    val advancedResult = PremiumFeatureChecker.performAdvancedFeatureCheck("advanced_access", premiumStatus, null)
                    if (advancedResult.hasAccess && advancedResult.validationScore > 0.7) 1.0 else 0.1
                } catch (e: Exception) {
                    0.1 // Fallback for advanced check failure
                }
            }
        }
    }
    
    private fun calculateVerificationScore(
        usageScore: Double,
        subscriptionScore: Double,
        behavioralScore: Double,
        levelScore: Double
    ): Double {
        // Weighted scoring system for comprehensive verification
        val weightedSum = (usageScore * 0.3 +
                          subscriptionScore * 0.4 +
                          behavioralScore * 0.2 +
                          levelScore * 0.1)
        
        return weightedSum.coerceIn(0.0, 1.0)
    }
    
    /**
     * Because the level score weighs only 0.1, ADVANCED needs 0.75 from the other three sources
     * even when its level score is 1.0.
     */
    private fun getRequiredScoreForLevel(level: AccessLevel): Double {
        return when (level) {
            AccessLevel.BASIC -> 0.3    // Lower requirement for basic features
            AccessLevel.PREMIUM -> 0.7  // Higher requirement for premium features
            AccessLevel.ADVANCED -> 0.85 // Highest requirement for advanced features
        }
    }
    
    /**
     * Example: package pkg, feature cloud_sync and level PREMIUM give "pkg_cloud_sync_PREMIUM".
     * The package prefix is what the snapshot filters on.
     */
    private fun generateCacheKey(context: Context, featureKey: String, level: AccessLevel): String {
        return "${context.packageName}_${featureKey}_${level.name}"
    }
    
    /**
     * Expiry is strict: an entry exactly CACHE_VALIDITY_MS old counts as expired. This read is the
     * only place that evicts entries.
     */
    private fun getCachedPermission(cacheKey: String): CachedPermission? {
        val cached = permissionCache[cacheKey]
        return if (cached != null && (System.currentTimeMillis() - cached.timestamp) < CACHE_VALIDITY_MS) {
            Log.v(TAG, "Cache hit for key: $cacheKey")
            cached
        } else {
            if (cached != null) {
                Log.v(TAG, "Cache expired for key: $cacheKey")
                permissionCache.remove(cacheKey)
            }
            null
        }
    }
    
    /**
     * The cached verifications still within CACHE_VALIDITY_MS, for status screens: how many there
     * are, how many grant access, and each feature's access by cache key.
     */
    fun getVerificationStatusSnapshot(context: Context): Map<String, Any> {
        val now = System.currentTimeMillis()
        // filter builds a copy, so the three figures agree with each other even if the map changes
        // meanwhile. Expired entries are skipped but left in the map.
        val valid = permissionCache.filter { (key, cached) ->
            key.startsWith(context.packageName + "_") && now - cached.timestamp < CACHE_VALIDITY_MS
        }
        return mapOf(
            "cachedVerifications" to valid.size,
            "grantedVerifications" to valid.count { it.value.result.hasAccess },
            "features" to valid.mapValues { it.value.result.hasAccess },
            "snapshotTime" to now
        )
    }

    /**
     * Callers can seed or overwrite any key here. The entry lives five minutes from this
     * insertion, regardless of the result's own timestamp.
     */
    fun cachePermissionResult(cacheKey: String, result: FeatureVerificationResult) {
        permissionCache[cacheKey] = CachedPermission(
            result = result,
            timestamp = System.currentTimeMillis()
        )
        Log.v(TAG, "Cached verification result for: $cacheKey")
    }
}
