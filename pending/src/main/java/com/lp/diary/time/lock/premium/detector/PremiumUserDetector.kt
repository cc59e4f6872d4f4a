/*
 * Decides whether a user counts as premium, and at which tier, by combining five separate checks.
 * detectPremiumUser first looks up a cache entry keyed by package and user. The entry is valid for
 * ten minutes. On a miss it runs the five analyses concurrently on the IO dispatcher, merges them
 * through compileFinalPremiumDetection and calculatePremiumScore, stores the combined result and
 * returns it. quickPremiumDetection is a separate synchronous path that reads flags and a feature
 * map and never touches the cache. The single shared instance owns the analyzers and the cache, so
 * every caller sees the same cached results.
 */
package com.lp.diary.time.lock.premium.detector

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import detection.ApiResponse
import app.premium.CachedPremiumDetection
import app.premium.FeatureAccessAnalysisResult
import app.premium.FeatureAccessAnalyzer
import detection.FinalPremiumDetection
import app.premium.PremiumAccessSource
import app.premium.PremiumAnalysisResult
import app.premium.PremiumUserDetectionResult
import app.premium.QuickPremiumDetectionResult
import app.premium.SubscriptionDetectionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import app.membership.MembershipTierResult
import app.vip.VipStatusResult
import java.util.concurrent.ConcurrentHashMap

/**
 * فئة الكشف عن المستخدمين المُميزين في تطبيق أمان المذكرات
 * 
 * تعمل هذه الفئة على تحليل حالة الاشتراك والمميزات المتاحة للمستخدم
 * لتحديد ما إذا كان المستخدم يستخدم نسخة مدفوعة أم مجانية
 * 
 * تستخدم نقاط الثقة والتحليل المتعدد المراحل
 */
class PremiumUserDetector private constructor() {
    
    companion object {
        private const val TAG = "PremiumUserDetector"
        /**
         * Cache entries this many milliseconds old (600 000, ten minutes) or older count as
         * missing and are evicted on the next lookup.
         */
        private const val DETECTION_CACHE_DURATION = 10 * 60 * 1000L // 10 دقائق
        
        @Volatile
        private var instance: PremiumUserDetector? = null
        
        /**
         * الحصول على مثيل وحيد من الكاشف
         */
        fun getInstance(): PremiumUserDetector {
            // Double-checked locking: the outer read skips the lock once the instance exists, and
            // the inner read stops two threads that both saw null from each creating one.
            return instance ?: synchronized(this) {
                instance ?: PremiumUserDetector().also { instance = it }
            }
        }
    }
    
    // مكونات التحليل المتخصصة
    val premiumAnalyzer = PremiumAccessSource()
    /**
     * This one object serves three of the five checks in detectPremiumUser: subscription status,
     * VIP status and membership.
     */
    val subscriptionDetector = ApiResponse()
    val featureAccessAnalyzer = FeatureAccessAnalyzer()
    
    // التخزين المؤقت لنتائج الكشف
    private val detectionCache = ConcurrentHashMap<String, CachedPremiumDetection>()
    
    /**
     * الكشف عن المستخدم المُميز
     * 
     * @param context سياق التطبيق
     * @param userId معرف المستخدم
     * @return نتيجة الكشف الشاملة
     */
    suspend fun detectPremiumUser(context: Context, userId: String): PremiumUserDetectionResult {
        // Only the first eight characters of the id are logged; take returns the whole string when
        // it is shorter.
        Log.i(TAG, "Detecting premium user status for: ${userId.take(8)}***")
        
        return withContext(Dispatchers.IO) {
            // التحقق من التخزين المؤقت
            val cacheKey = generateDetectionCacheKey(context, userId)
            // A hit returns straight out of withContext and skips all five analyses; the lookup
            // also evicts a stale entry as a side effect.
            getCachedPremiumDetection(cacheKey)?.let { cached ->
                Log.d(TAG, "Using cached premium detection result")
                return@withContext cached.detectionResult
            }
            
            // coroutineScope waits for every async child; if one throws, the others are cancelled,
            // the exception reaches the caller and nothing is cached.
            coroutineScope {
                // تحليل متوازي لجميع مكونات الكشف
                val premiumAnalysisDeferred = async { premiumAnalyzer.analyzePremiumAccess(context) }
                val subscriptionDeferred = async { subscriptionDetector.detectSubscriptionStatus(context) }
                val featureAccessDeferred = async { featureAccessAnalyzer.analyzeFeatureAccess(context) }
                // The VIP and membership checks are the only ones that take userId; the other
                // three depend on the context alone.
                val vipStatusDeferred = async { subscriptionDetector.checkVipStatus(context, userId) }
                val membershipDeferred = async { subscriptionDetector.analyzeUserMembership(context, userId) }
                
                // جمع النتائج
                val premiumAnalysis = premiumAnalysisDeferred.await()
                // All five jobs are already running, so awaiting them in a fixed order does not
                // serialize the work.
                val subscription = subscriptionDeferred.await()
                val featureAccess = featureAccessDeferred.await()
                val vipStatus = vipStatusDeferred.await()
                val membership = membershipDeferred.await()
                
                // حساب النتيجة النهائية
                val finalDetection = compileFinalPremiumDetection(
                    premiumAnalysis, subscription, featureAccess, vipStatus, membership
                )
                
                // حساب درجة التميز وتجميع النتيجة
                val premiumScore = calculatePremiumScore(premiumAnalysis, subscription, featureAccess)
                // The score stored beside the detection comes from calculatePremiumScore, a
                // different weighting from the detectionConfidence held inside finalDetection.
                val validatedDetection = PremiumUserDetectionResult(finalDetection, premiumScore)
                
                // تخزين النتيجة في الكاش
                cachePremiumDetection(cacheKey, validatedDetection)
                
                Log.i(TAG, "Premium user detection completed")
                Log.i(TAG, "  Is premium user: ${finalDetection.isPremiumUser}")
                Log.i(TAG, "  Premium tier: ${finalDetection.premiumTier}")
                Log.i(TAG, "  Confidence: ${finalDetection.detectionConfidence}")
                
                // Last expression of coroutineScope, so it becomes the value of withContext and of
                // the function.
                validatedDetection
            }
        }
    }
    
    /**
     * كشف سريع للمستخدم المُميز
     * 
     * @param context سياق التطبيق
     * @return نتيجة الكشف السريعة
     */
    fun quickPremiumDetection(context: Context): QuickPremiumDetectionResult {
        Log.d(TAG, "Performing quick premium user detection...")
        
        // Exceptions thrown by the lookups below are caught and turned into an all-negative result
        // with score 0.0.
        return try {
            // فحص سريع للمميزات الأساسية
            val hasPremiumAccess = m_2.e(context)
            val hasAdvancedFeatures = m_2.d(context)
            
            // التحقق من المميزات المختلفة
            val premiumFeatures = m_2.f(
                context,
                listOf("premium_access", "pro_features", "vip_access", "subscription_active", "paid_features")
            )
            
            Log.d(TAG, "Quick premium detection features:")
            premiumFeatures.forEach { (feature, detected) ->
                Log.v(TAG, "  $feature: ${if (detected) "DETECTED" else "NOT_DETECTED"}")
            }
            
            // الحصول على إحصائيات الاستخدام
            val usageStats = m_2.s("premium_detection")
            // The safe casts fall back to 0 and 0.0 when a key is absent or holds another type;
            // for example, a Long under totalUsage yields 0.
            val totalUsage = usageStats["totalUsage"] as? Int ?: 0
            val premiumUsage = usageStats["premiumRatio"] as? Double ?: 0.0
            
            // One positive signal is enough; a single true feature flag with both booleans false
            // still marks the user premium.
            val isPremiumUser = hasPremiumAccess || 
                               hasAdvancedFeatures || 
                               premiumFeatures.any { it.value }
            
            QuickPremiumDetectionResult(
                isPremiumUser = isPremiumUser,
                detectedFeatures = premiumFeatures.filter { it.value }.keys.toList(),
                hasPremiumAccess = hasPremiumAccess,
                hasAdvancedFeatures = hasAdvancedFeatures,
                premiumUsageRatio = premiumUsage,
                quickDetectionScore = calculateQuickDetectionScore(premiumFeatures, hasPremiumAccess, hasAdvancedFeatures)
            )
        } catch (e: Exception) {
            Log.e(TAG, "Quick premium detection error: ${e.message}")
            QuickPremiumDetectionResult(
                isPremiumUser = false,
                detectedFeatures = emptyList(),
                hasPremiumAccess = false,
                hasAdvancedFeatures = false,
                premiumUsageRatio = 0.0,
                quickDetectionScore = 0.0
            )
        }
    }
    
    // الدوال المساعدة الخاصة
    
    fun compileFinalPremiumDetection(
        premiumAnalysis: PremiumAnalysisResult,
        subscription: SubscriptionDetectionResult,
        featureAccess: FeatureAccessAnalysisResult,
        vipStatus: VipStatusResult,
        membership: MembershipTierResult
    ): FinalPremiumDetection {
        
        // An OR of four flags; featureAccess has no effect here and only feeds the confidence and
        // the metadata.
        val isPremiumUser = premiumAnalysis.isPremium || 
                           subscription.hasActiveSubscription || 
                           vipStatus.isVipUser || 
                           membership.isPremiumMember
        
        // Branches are tried in order, so a premium VIP who is also ENTERPRISE gets VIP_PREMIUM;
        // with ignoreCase false, "enterprise" does not match.
        val premiumTier = when {
            vipStatus.isPremiumVip -> "VIP_PREMIUM"
            membership.membershipTier.equals("ENTERPRISE", false) -> "ENTERPRISE_PREMIUM"
            membership.membershipTier.equals("PLATINUM", false) -> "PLATINUM_PREMIUM"
            subscription.subscriptionType.equals("PRO", false) -> "PRO_PREMIUM"
            premiumAnalysis.isPremium -> "STANDARD_PREMIUM"
            else -> "FREE_USER"
        }
        
        val detectionConfidence = calculateDetectionConfidence(
            premiumAnalysis, subscription, featureAccess, vipStatus, membership
        )
        
        return FinalPremiumDetection(
            isPremiumUser = isPremiumUser,
            premiumTier = premiumTier,
            detectionConfidence = detectionConfidence,
            hasPremiumAccess = isPremiumUser && (subscription.hasActiveSubscription || vipStatus.canAccessVipFeatures),
            verificationMetadata = mapOf(
                "premium_active" to premiumAnalysis.isPremium,
                "subscription_active" to subscription.hasActiveSubscription,
                "vip_user" to vipStatus.isVipUser,
                "premium_member" to membership.isPremiumMember,
                "feature_access_count" to featureAccess.accessibleFeatures.size
            )
        )
    }
    
    /**
     * Weights are 0.25 each for premium analysis and subscription, 0.2 for VIP, 0.15 for
     * membership and up to 0.15 for features. Example: premium and subscription true with 10
     * features gives 0.5 + 0.075 = 0.575; all flags plus 20 or more features is clamped to 1.0.
     */
    private fun calculateDetectionConfidence(
        premiumAnalysis: PremiumAnalysisResult,
        subscription: SubscriptionDetectionResult,
        featureAccess: FeatureAccessAnalysisResult,
        vipStatus: VipStatusResult,
        membership: MembershipTierResult
    ): Double {
        var score = 0.0
        
        // تحليل الاشتراك المميز (50%)
        if (premiumAnalysis.isPremium) score += 0.25
        if (subscription.hasActiveSubscription) score += 0.25
        
        // حالة VIP (35%)
        if (vipStatus.isVipUser) score += 0.2
        if (membership.isPremiumMember) score += 0.15
        
        // توفر المميزات المدفوعة (15%)
        val featureScore = (featureAccess.accessibleFeatures.size / 20.0) * 0.15
        score += featureScore
        
        return minOf(score, 1.0)
    }
    
    /**
     * Adds 0.4 for each boolean and 0.04 per true feature flag; with the five flags passed from
     * quickPremiumDetection, the maximum is 0.8 + 0.2 = 1.0.
     */
    private fun calculateQuickDetectionScore(
        premiumFeatures: Map<String, Boolean>,
        hasPremiumAccess: Boolean,
        hasAdvancedFeatures: Boolean
    ): Double {
        var score = 0.0
        
        if (hasPremiumAccess) score += 0.4
        if (hasAdvancedFeatures) score += 0.4
        
        val featureCount = premiumFeatures.values.count { it }
        score += featureCount * 0.04
        
        return minOf(score, 1.0)
    }
    
    /**
     * Adds 0.4 for premium analysis, 0.3 for subscription and 0.3 scaled by feature count over 15.
     * Example: subscription only with 6 features gives 0.3 + 0.12 = 0.42.
     */
    fun calculatePremiumScore(
        premiumAnalysis: PremiumAnalysisResult,
        subscription: SubscriptionDetectionResult,
        featureAccess: FeatureAccessAnalysisResult
    ): Double {
        var score = 0.0
        
        if (premiumAnalysis.isPremium) score += 0.4
        if (subscription.hasActiveSubscription) score += 0.3
        
        val featureScore = (featureAccess.accessibleFeatures.size / 15.0) * 0.3
        score += featureScore
        
        return minOf(score, 1.0)
    }
    
    /**
     * Overwrites any entry for the key and stamps it with the current wall-clock time, which
     * getCachedPremiumDetection compares against DETECTION_CACHE_DURATION.
     */
    fun cachePremiumDetection(cacheKey: String, result: PremiumUserDetectionResult) {
        detectionCache[cacheKey] = CachedPremiumDetection(
            detectionResult = result,
            timestamp = System.currentTimeMillis()
        )
    }
    
    fun getCachedPremiumDetection(cacheKey: String): CachedPremiumDetection? {
        val cached = detectionCache[cacheKey]
        // An entry is valid only while it is strictly younger than the duration; one that is
        // exactly 600 000 ms old is already stale.
        return if (cached != null && System.currentTimeMillis() - cached.timestamp < DETECTION_CACHE_DURATION) {
            cached
        } else {
            // Evicts expired entries lazily; on a plain miss this remove does nothing.
            detectionCache.remove(cacheKey)
            null
        }
    }
    
    fun generateDetectionCacheKey(context: Context, userId: String): String {
        // The id enters only through hashCode(), so ids with equal hash codes share a key; for
        // example, "Aa" and "BB" both hash to 2112.
        return "${context.packageName}_${userId.hashCode()}_premium_detection"
    }
}
