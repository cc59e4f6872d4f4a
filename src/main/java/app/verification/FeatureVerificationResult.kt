/*
 * Records the outcome of one feature check: whether access was granted, the level, the score,
 * whether premium is needed, and a timestamp.
 */
package app.verification

import com.lp.diary.time.lock.checker.AccessLevel

data class FeatureVerificationResult(
    val featureName: String,
    val hasAccess: Boolean,
    val accessLevel: AccessLevel,
    val verificationScore: Double,
    val isPremiumRequired: Boolean,
    val timestamp: Long
)
