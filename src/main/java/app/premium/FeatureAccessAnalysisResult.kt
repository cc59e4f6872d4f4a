/*
 * Carries a feature access check: the accessible names, a level label, a score and the checked
 * count.
 */
package app.premium

internal data class FeatureAccessAnalysisResult(
    val accessibleFeatures: List<String>,
    val accessLevel: String,
    val featureAccessScore: Double,
    val totalFeaturesChecked: Int
)
