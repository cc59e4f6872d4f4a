package app.verification

/** Which analytics features analyticsValidation found unlocked; a data retention of -1 means unlimited (days otherwise). */
data class AnalyticsResult(
    val advancedAnalytics: Boolean,
    val usageInsights: Boolean,
    val moodTracking: Boolean,
    val trendAnalysis: Boolean,
    val customReports: Boolean,
    val dataRetention: Int,
    val isPremium: Boolean
)
