package app.verification

/**
 * Outcome of PremiumFeatureChecker.performAdvancedFeatureCheck: whether the feature is open, the
 * average score of its validation layers, and the steps that produced it.
 */
data class AdvancedFeatureResult(
    val featureKey: String,
    val hasAccess: Boolean,
    val validationScore: Double,
    val validationSteps: List<ValidationStep>,
    val complexityLevel: Int,
    val recommendedAction: String
)
