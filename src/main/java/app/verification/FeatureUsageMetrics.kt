/*
 * Holds one feature's usage totals, split into premium and free, plus growth, session length and
 * conversion.
 */
package app.verification

data class FeatureUsageMetrics(
    val featureName: String,
    val totalUsage: Int,
    val premiumUsage: Int,
    val freeUsage: Int,
    val usageGrowthRate: Double,
    val averageSessionDuration: Int,
    val conversionRate: Double
)
