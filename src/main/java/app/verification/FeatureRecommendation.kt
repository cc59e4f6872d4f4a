/*
 * Holds one suggested feature with its priority, reason, expected benefit and an integer estimated
 * value.
 */
package app.verification

import com.lp.diary.time.lock.checker.RecommendationPriority

data class FeatureRecommendation(
    val featureName: String,
    val priority: RecommendationPriority,
    val reason: String,
    val potentialBenefit: String,
    val estimatedValue: Int
)
