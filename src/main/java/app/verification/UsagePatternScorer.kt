/*
 * Turns the usage metrics looked up for a user into one score from 0 to 1, logging the raw values
 * and the result. Missing or wrongly typed entries count as zero.
 */
package app.verification

import android.util.Log

import com.google.android.gms.internal.auth.m_2

class UsagePatternScorer(
    private val userId: String,
    private val tracker: FeatureUsageTracker
) {
    fun score(): Double {
        val metrics = m_2.s(userId)
        val totalUsage = metrics["totalUsage"] as? Int ?: 0
        val sessionDuration = metrics["sessionDuration"] as? Int ?: 0
        val premiumRatio = metrics["premiumRatio"] as? Double ?: 0.0
        Log.v("UsageTracker", "Usage metrics for $userId:")
        Log.v("UsageTracker", "  Total usage: $totalUsage")
        Log.v("UsageTracker", "  Session duration: ${sessionDuration}s")
        Log.v("UsageTracker", "  Premium ratio: ${"%.3f".format(premiumRatio)}")
        // Each input saturates at 1: at 1000 uses, at 300 seconds, or at a ratio of 1. For
        // example, 500 uses, 150 s and a ratio of 0.2 give 0.5*0.4 + 0.5*0.3 + 0.2*0.3 = 0.41.
        val baseWeight = (totalUsage / 1000.0).coerceIn(0.0, 1.0)
        val durationWeight = (sessionDuration / 300.0).coerceIn(0.0, 1.0)
        val premiumWeight = premiumRatio.coerceIn(0.0, 1.0)
        val pattern = baseWeight * 0.4 + durationWeight * 0.3 + premiumWeight * 0.3
        val normalized = pattern.coerceIn(0.0, 1.0)
        Log.d("UsageTracker", "Usage pattern score for $userId: ${"%.3f".format(normalized)}")
        return normalized
    }
}
