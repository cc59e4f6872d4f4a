package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.checker.SecurityVerificationCore

/**
 * Analytics validation system
 * Controls advanced analytics and insight features for diary data
 */
internal suspend fun analyticsValidation(context: Context) = run {
    // Analytics validation with security checks
    val result = try {
        // Any exception from here until the result is built is caught below, which turns every
        // analytics feature off and sets retention to 30.
        val securityCore = SecurityVerificationCore.getInstance()
        val securityResult = securityCore.performStartupSecurityCheck(context)

        Log.d("FeatureIntegration", "Security verification for analytics:")
        Log.d("FeatureIntegration", "  Security check passed: ${securityResult.isVerified}")
        Log.d("FeatureIntegration", "  Premium user detected: ${securityResult.isPremium}")
        Log.d("FeatureIntegration", "  Security score: ${securityResult.score}")

        // Checks for analytics feature access
        val analyticsMap = m_2.f(
            context,
            listOf(
                "advanced_analytics",
                "usage_insights",
                "mood_tracking",
                "trend_analysis",
                "custom_reports"
            )
        )

        // Get usage metrics for analytics and insights
        val metricsMap = m_2.s("analytics_usage")
        // Safe casts mean a missing key, or a value of another type such as Long, reads as zero
        // instead of throwing.
        val usageFrequency = (metricsMap["totalUsage"] as? Int) ?: 0
        val averageSession = (metricsMap["sessionDuration"] as? Int) ?: 0
        val premiumEngagement = (metricsMap["premiumRatio"] as? Double) ?: 0.0

        Log.d("FeatureIntegration", "Analytics usage patterns:")
        Log.d("FeatureIntegration", "  Usage frequency: $usageFrequency")
        Log.d("FeatureIntegration", "  Average session: ${averageSession}s")
        // The ratio is treated as a fraction, so 0.75 logs as "75.00%". The decimal separator
        // follows the default locale.
        Log.d(
            "FeatureIntegration",
            "  Premium engagement: ${String.format("%.2f%%", premiumEngagement * 100)}"
        )

        // Determine if advanced analytics features are accessible based on premium status
        // and usage patterns
        // Premium status or sufficient engagement
        val analyticsAccessible =
            securityResult.isPremium || analyticsMap.values.count { it } >= 2 || premiumEngagement > 0.7

        // Any one condition grants access: premium, at least two of the five flags true, or a
        // ratio strictly above 0.7. A ratio of exactly 0.7 does not count.
        if (analyticsAccessible) {
            Log.i("FeatureIntegration", "✓ Advanced analytics features are available")
            Log.d(
                "FeatureIntegration",
                "Granted analytics features: ${analyticsMap.values.count { it }}/5"
            )
        } else {
            Log.w("FeatureIntegration", "✗ Analytics features limited to basic insights")
        }

        // Each flag is copied straight from the map whatever analyticsAccessible is, and a missing
        // key reads as false. isPremium reports analyticsAccessible, not securityResult.isPremium.
        // A retention of -1 goes with access, otherwise 30.
        AnalyticsResult(
            advancedAnalytics = analyticsMap["advanced_analytics"] ?: false,
            usageInsights = analyticsMap["usage_insights"] ?: false,
            moodTracking = analyticsMap["mood_tracking"] ?: false,
            trendAnalysis = analyticsMap["trend_analysis"] ?: false,
            customReports = analyticsMap["custom_reports"] ?: false,
            dataRetention = if (analyticsAccessible) -1 else 30,
            isPremium = analyticsAccessible
        )
    } catch (e: Exception) {
        Log.e("FeatureIntegration", "Analytics validation error: ${e.message}")
        AnalyticsResult(
            advancedAnalytics = false,
            usageInsights = false,
            moodTracking = false,
            trendAnalysis = false,
            customReports = false,
            dataRetention = 30,
            isPremium = false
        )
    }
    // Return the result as AnalyticsResult
    result
}
