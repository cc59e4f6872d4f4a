package app.verification

/**
 * Usage step of FeatureAccessVerificationCenter: scores a feature's usage pattern with
 * UsagePatternScorer.
 */
class FeatureUsageTracker {
    fun trackUsagePatterns(featureName: String): Double = UsagePatternScorer(featureName, this).score()
}
