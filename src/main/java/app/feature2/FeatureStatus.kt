package app.feature2

/**
 * Outcome of checking a feature group against the bound use cases: supported (with the resolved
 * group), unsupported as a whole, an unsupported use case, or a use case a feature needs missing.
 */
sealed interface FeatureStatus
