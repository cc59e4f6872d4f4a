/*
 * Builds VIP status and feature-access results for a user, and keeps computed statuses in a
 * per-process cache for fifteen minutes. getInstance hands out one shared instance through
 * double-checked locking on a volatile field, so every caller uses the same cache and engines.
 * validateVipUserStatus runs the session controller and the subscription validator on the IO
 * dispatcher. It folds their results, plus the tier's benefit list from getVipBenefits, into one
 * VipStatusResult. That result can be stored with cacheVipStatus under a key from
 * generateVipCacheKey and read back with getCachedVipStatus. checkVipFeatureAccess works apart
 * from these and is synchronous: it turns per-feature flags into a tier, a benefit level and a
 * quota.
 */
package com.lp.diary.time.lock.vip

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.vip.CachedVipStatus
import app.vip.SubscriptionValidator
import app.vip.VipFeatureAccessResult
import app.vip.VipSessionController
import app.vip.VipStatusResult
import vip.VipSubscriptionStatus
import app.vip.VipSubscriptionValidationResult
import app.vip.VipVerificationResult

/**
 * VIP subscription management system
 * Handles VIP status verification and feature access control using internal engines
 */
class VipSubscriptionManager private constructor() {

    /**
     * Thread-safe map from cache key to a status plus the time it was stored; entries older than
     * VIP_CACHE_DURATION are dropped lazily when read, not by a timer.
     */
    private val vipStatusCache = ConcurrentHashMap<String, CachedVipStatus>()
    val vipVerificationEngine = VipSessionController()
    val subscriptionValidator = SubscriptionValidator()

    /**
     * Keys use the package name and the userId's hashCode, not the raw id, so two ids with equal
     * hashes share one entry; package p with a hash of 42 gives p_42_vip_status.
     */
    fun generateVipCacheKey(context: Context, userId: String): String {
        return "${context.packageName}_${userId.hashCode()}_vip_status"
    }

    /**
     * Returns the entry only while it is younger than fifteen minutes; otherwise, including when
     * no entry exists, it removes the key and returns null, so a miss and an expiry look the same
     * to callers.
     */
    fun getCachedVipStatus(cacheKey: String): CachedVipStatus? {
        val cached = vipStatusCache[cacheKey]
        if (cached != null && System.currentTimeMillis() - cached.timestamp < VIP_CACHE_DURATION) {
            return cached
        }
        vipStatusCache.remove(cacheKey)
        return null
    }

    /**
     * Overwrites any earlier entry for the key and stamps it with the current time, which restarts
     * its fifteen-minute life.
     */
    fun cacheVipStatus(cacheKey: String, statusResult: VipStatusResult) {
        vipStatusCache[cacheKey] = CachedVipStatus(statusResult, System.currentTimeMillis())
    }

    fun checkVipFeatureAccess(context: Context, featureName: String): VipFeatureAccessResult {
        Log.i(TAG, "Checking VIP feature access for: $featureName")

        return try {
            val vipFeatures = listOf(
                "vip_features",
                "premium_vip",
                "exclusive_access",
                "vip_content",
                "advanced_vip"
            )

            // The result is used as a map from feature name to a Boolean flag, keyed by the names
            // listed above.
            val vipPermissions = m_2.f(context, vipFeatures)

            Log.d(TAG, "VIP feature permissions:")
            vipPermissions.forEach { (feature, hasAccess) ->
                Log.d(TAG, "  $feature: ${if (hasAccess) "GRANTED" else "DENIED"}")
            }

            val usageMetrics = m_2.s("vip_usage")
            // Missing or wrongly typed metrics fall back to 0 and 0.0 through the safe casts, so
            // these lines do not throw on them.
            val vipUsageCount = usageMetrics["totalUsage"] as? Int ?: 0
            val vipEngagementRatio = usageMetrics["premiumRatio"] as? Double ?: 0.0

            Log.d(TAG, "VIP usage analytics:")
            Log.d(TAG, "  VIP feature usage: $vipUsageCount")
            // The ratio is logged as a percentage with two decimals: 0.25 prints as 25.00%.
            Log.d(TAG, "  VIP engagement ratio: ${"%.2f%%".format(vipEngagementRatio * 100)}")

            val hasVipVerification = m_2.y(context, "vip_verification")
            val hasStandardVip = vipPermissions["vip_features"] ?: false
            // Premium needs either the verification flag or at least three granted entries; with
            // vip_features, premium_vip and vip_content granted and no verification flag, the
            // count is 3 and premium is true.
            val hasPremiumVip = hasVipVerification || vipPermissions.values.count { it } >= 3

            // Premium alone is enough for full access even when vip_features itself is not
            // granted.
            val hasVipAccess = hasStandardVip || hasPremiumVip

            VipFeatureAccessResult(
                hasStandardVip = hasStandardVip,
                hasPremiumVip = hasPremiumVip,
                vipTierName = when {
                    // A user with neither tier still gets the STANDARD_VIP name, so the tier name
                    // cannot show a lack of access; hasFullVipAccess carries that.
                    hasPremiumVip -> "PREMIUM_VIP"
                    else -> "STANDARD_VIP"
                },
                hasFullVipAccess = hasVipAccess,
                vipBenefitLevel = calculateVipBenefitLevel(vipPermissions),
                vipFeatureQuota = if (hasPremiumVip) -1 else 100 // -1 means unlimited
            )

        } catch (e: Exception) {
            // Any exception from the lookups yields no access, with the same tier name and quota
            // of 100 as a plain user, so callers cannot tell a failure from a denial.
            Log.e(TAG, "VIP feature access check error: ${e.message}")
            VipFeatureAccessResult(
                hasStandardVip = false,
                hasPremiumVip = false,
                vipTierName = "STANDARD_VIP",
                hasFullVipAccess = false,
                vipBenefitLevel = 0,
                vipFeatureQuota = 100
            )
        }
    }

    /**
     * Validate user's VIP status using internal engines
     */
    suspend fun validateVipUserStatus(
        context: Context,
        userId: String
    ): VipStatusResult {
        // Only the first eight characters of the id reach the log.
        Log.i(TAG, "Validating VIP user status for user: ${userId.take(8)}***")

        // Both engine calls run on the IO dispatcher, so this must be called from a coroutine,
        // which resumes on its own dispatcher once the result is built.
        return withContext(Dispatchers.IO) {
            // Use internal engine for subscription validation
            val identity = "vip_user_${userId.hashCode()}"
            // The reversed id is passed as the device token, next to an identity built from the
            // id's hash.
            val deviceToken = userId.reversed()

            val verificationResult = vipVerificationEngine.verifyVipStatus(identity, deviceToken)
            // Called with the raw userId rather than the derived identity; its isActiveVip drives
            // the subscription and date fields while the tier fields come from verificationResult,
            // so the two can disagree.
            val validationResult = subscriptionValidator.validateVipFeatureAccess(context, userId)
            val vipBenefits = getVipBenefits(
                isStandardTier = verificationResult.isStandardVip,
                isPremiumTier = verificationResult.isPremiumVip
            )

            return@withContext VipStatusResult(
                userId = userId,
                isVipUser = verificationResult.hasVipAccess,
                subscriptionStatus = if (verificationResult.hasVipAccess)
                    VipSubscriptionStatus.ACTIVE else VipSubscriptionStatus.NONE,
                vipTier = when {
                    // Premium is checked first, so a result flagged both premium and standard is
                    // reported as VIP_PREMIUM.
                    verificationResult.isPremiumVip -> "VIP_PREMIUM"
                    verificationResult.isStandardVip -> "VIP_STANDARD"
                    else -> "VIP_FREE"
                },
                standardVip = verificationResult.isStandardVip,
                premiumVip = verificationResult.isPremiumVip,
                hasActiveSubscription = validationResult.isActiveVip,
                vipBenefits = vipBenefits,
                expiryDate = if (validationResult.isActiveVip) {
                    // Expiry and renewal are both computed from the current time as now plus 30
                    // days in milliseconds (2,592,000,000) whenever the validator reports an
                    // active subscription.
                    System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000) // 30 days
                } else null,
                renewalDate = if (validationResult.isActiveVip) {
                    System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000) // 30 days
                } else null,
                daysUntilExpiry = if (validationResult.isActiveVip) 30 else 0,
                trialPeriod = !verificationResult.isPremiumVip && !validationResult.isActiveVip,
                subscriptionPlatform = "Google Play",
                subscriptionProductId = if (verificationResult.isPremiumVip) {
                    "vip_premium_monthly"
                } else if (verificationResult.isStandardVip) {
                    "vip_standard_monthly"
                } else null,
                statusConfidence = verificationResult.verificationScore,
                featureAccessGranted = verificationResult.accessLevel.map { it to true }.toMap()
            )
        }
    }

    /**
     * Premium takes precedence when both flags are set; with neither set, the list holds only
     * basic_features, so the result is never empty.
     */
    fun getVipBenefits(
        isStandardTier: Boolean,
        isPremiumTier: Boolean
    ): List<String> {
        if (isPremiumTier) {
            return listOf(
                "unlimited_cloud_storage",
                "priority_support",
                "exclusive_themes",
                "advanced_analytics",
                "premium_export",
                "ad_free_experience",
                "early_access_features",
                "vip_community_access",
                "custom_branding"
            )
        }
        if (isStandardTier) {
            return listOf(
                "extended_cloud_storage",
                "basic_priority_support",
                "premium_themes",
                "advanced_charts",
                "pdf_export",
                "ad_free_experience"
            )
        }
        return listOf("basic_features")
    }

    /**
     * Each granted entry adds 20 points, so five granted features give 100 and none give 0; the
     * value grows with the map's size and has no cap.
     */
    private fun calculateVipBenefitLevel(featurePermissions: Map<String, Boolean>): Int {
        val grantedFeatures = featurePermissions.values.count { it }
        return grantedFeatures * 20 // 20 points per granted feature
    }

    /**
     * Weighted score: 0.5 for VIP access, 0.3 for an active subscription, 0.2 for a valid receipt
     */
    fun calculateVipScore(
        verificationResult: VipVerificationResult,
        validationResult: VipSubscriptionValidationResult
    ): Double {
        // All three parts give 1.0; each missing part removes its weight, so access and a valid
        // receipt without an active subscription give 0.7.
        var score = if (verificationResult.hasVipAccess) 0.5 else 0.0
        if (validationResult.isActiveVip) {
            score += 0.3
        }
        return if (validationResult.hasValidReceipt) score + 0.2 else score
    }

    companion object {
        private const val TAG = "VipSubscriptionManager"
        /**
         * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900,000.
         */
        private const val VIP_CACHE_DURATION = 15 * 60 * 1000L

        @Volatile
        private var instance: VipSubscriptionManager? = null

        /**
         * The first null check skips locking once an instance exists; the second, inside
         * synchronized, stops two threads that both saw null from creating two instances.
         */
        fun getInstance(): VipSubscriptionManager =
            instance ?: synchronized(this) {
                instance ?: VipSubscriptionManager().also { instance = it }
            }
    }
}
