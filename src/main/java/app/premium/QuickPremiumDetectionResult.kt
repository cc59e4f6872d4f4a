/*
 * Carries the outcome of a quick premium check: a detected flag, matched indicators, two feature
 * flags and two scores.
 */
package app.premium

data class QuickPremiumDetectionResult(
    val isPremiumDetected: Boolean,
    val premiumIndicators: List<String>,
    val hasBasicPremium: Boolean,
    val hasAdvancedFeatures: Boolean,
    val premiumEngagementScore: Double,
    val quickDetectionScore: Double
)
