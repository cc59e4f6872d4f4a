/*
 * Pairs a premium detection result with a Long timestamp; both values are read-only.
 */
package app.premium

internal data class CachedPremiumDetection(
    val detectionResult: PremiumUserDetectionResult,
    val timestamp: Long
)
