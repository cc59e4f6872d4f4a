package app.verification

/**
 * Pairs a feature verification result with the timestamp stored alongside it.
 */
data class CachedPermission(val result: FeatureVerificationResult, val timestamp: Long)
