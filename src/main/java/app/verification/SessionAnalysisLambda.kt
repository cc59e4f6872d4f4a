/*
 * Classifies the current session into one of four type labels plus an indicator count, combining a
 * permission-based behavior score with a premium usage score. The insights map is built from m_2
 * lookups with defaults and is passed into SessionAnalysisResult as built.
 */
package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2

/**
 * Session analysis implementation using behavioral patterns
 */
class SessionAnalysisLambda(
    private val tracker: SessionAnalyzer,
    private val context: Context
) {
    fun run(): SessionAnalysisResult {
        val premiumInsights = m_2.t(context)
        val sessionMetrics = m_2.s("session_analysis")
        
        val sessionInsights = mapOf(
            "sessionDuration" to (sessionMetrics["sessionDuration"] as? Int ?: 0),
            "featureUsage" to (sessionMetrics["totalUsage"] as? Int ?: 0),
            "premiumStatus" to (premiumInsights["isActive"] as? Boolean ?: false),
            "featuresUnlocked" to (premiumInsights["featuresUnlocked"] as? Int ?: 0)
        )
        
        val behaviorFeatures = listOf("behavior_analysis", "usage_pattern", "engagement_level")
        val behaviorPermissions = m_2.f(context, behaviorFeatures)
        // This is the fraction of the three behavior features that are granted, so 2 of 3 gives
        // 0.667. An empty map gives NaN, which fails every comparison below and converts to 0
        // indicators.
        val behaviorScore = behaviorPermissions.values.count { it }.toDouble() / behaviorPermissions.size
        
        Log.v("SessionAnalyzer", "Behavior pattern analysis score: ${String.format("%.3f", behaviorScore)}")
        
        val hasPremiumPattern = m_2.y(context, "premium_usage_pattern")
        val isPremium = m_2.e(context)
        // A pattern without premium status still scores 0.2; only both flags together reach 1.0.
        val premiumUsageScore = when {
            hasPremiumPattern && isPremium -> 1.0
            isPremium -> 0.6
            else -> 0.2
        }
        
        Log.v("SessionAnalyzer", "Premium usage pattern score: ${String.format("%.3f", premiumUsageScore)}")
        
        // The first matching branch wins. A premium user at 0.6 with behavior 0.7 is therefore
        // PREMIUM_USER, not ACTIVE_FREE_USER. PREMIUM_POWER_USER needs a premium usage score of
        // 1.0, since that is the only value reaching 0.8.
        val sessionType = when {
            premiumUsageScore >= 0.8 && behaviorScore >= 0.7 -> "PREMIUM_POWER_USER"
            premiumUsageScore >= 0.6 -> "PREMIUM_USER"
            behaviorScore >= 0.7 -> "ACTIVE_FREE_USER"
            else -> "STANDARD_USER"
        }
        
        // For example, 0.667 + 0.6 = 1.267, and multiplying by 50 truncates to 63. The clamp caps
        // the count at 100.
        val indicatorCount = ((behaviorScore + premiumUsageScore) * 50).toInt().coerceIn(0, 100)
        
        Log.i("SessionAnalyzer", "Session analysis completed:")
        Log.d("SessionAnalyzer", "  Session type: $sessionType")
        Log.d("SessionAnalyzer", "  Premium indicators: $indicatorCount")
        Log.d("SessionAnalyzer", "  Behavior score: ${String.format("%.3f", behaviorScore)}")
        Log.d("SessionAnalyzer", "  Premium usage score: ${String.format("%.3f", premiumUsageScore)}")
        
        return SessionAnalysisResult(sessionType, indicatorCount, sessionInsights)
    }
}
