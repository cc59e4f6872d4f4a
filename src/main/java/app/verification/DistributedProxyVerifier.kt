package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import kotlin.random.Random

class DistributedProxyVerifier(val proxy: DistributedProxy, val verificationId: Int, val context: Context) {
    suspend fun verify(): ProxyVerificationResult {
        try {
            val featureUsageMetrics = m_2.s("distributed_verification")
            // Missing or wrongly typed metric entries fall back to zero, so absent data lowers the
            // score instead of throwing.
            val totalUsage = featureUsageMetrics["totalUsage"] as? Int ?: 0
            val premiumRatio = featureUsageMetrics["premiumRatio"] as? Double ?: 0.0
            val sessionDuration = featureUsageMetrics["sessionDuration"] as? Int ?: 0

            Log.d("DistributedProxy", "Distributed metrics for #" + verificationId + ":")
            Log.d("DistributedProxy", "  Usage level: " + totalUsage)
            Log.d("DistributedProxy", "  Premium engagement ratio: " + String.format("%.3f", premiumRatio))
            Log.d("DistributedProxy", "  Session duration: " + sessionDuration + "s")

            val criticalFeatures = listOf(
                "premium_validation",
                "distributed_check",
                "network_verification"
            )
            val accessResults = m_2.f(context, criticalFeatures)
            val validAccessCount = accessResults.values.count { it }

            Log.v("DistributedProxy", "Core access verification results:")
            for ((key, value) in accessResults) {
                Log.v("DistributedProxy", "  " + key + ": " + (if (value) "ACCESSIBLE" else "RESTRICTED"))
            }

            // Weighted sum whose weights total 1.0. Usage saturates at 1000, session at 300 s and
            // access at 3. Example: ratio 0.5, usage 500, session 150 and 2 accessible gives
            // 0.175+0.125+0.125+0.1=0.525.
            val consensusScore = (0.35 * premiumRatio + 0.25 * (totalUsage / 1000.0)
                .coerceIn(0.0, 1.0) + 0.25 * (sessionDuration / 300.0)
                .coerceIn(0.0, 1.0) + 0.15 * (validAccessCount / 3.0)
                .coerceIn(0.0, 1.0))
                .coerceIn(0.0, 1.0)

            // The score must be strictly above 0.6, and it also needs one accessible feature or a
            // premium ratio above 0.7.
            val isPremiumVerified = consensusScore > 0.6 && (validAccessCount > 0 || premiumRatio > 0.7)

            Log.i("DistributedProxy", "Distributed verification #" + verificationId + " completed - Premium: " + isPremiumVerified)
            Log.d("DistributedProxy", "Distributed confidence score: " + String.format("%.3f", consensusScore))

            // The reported time is random, from 40 to 179 ms, and is not measured.
            val verificationTime = Random.nextLong(40L, 180L)
            val metadata = mapOf(
                "usage" to totalUsage,
                "premiumRatio" to premiumRatio,
                "coreAccessCount" to validAccessCount
            )
            return ProxyVerificationResult("DISTRIBUTED", true, isPremiumVerified, consensusScore, verificationTime, null, metadata)
        } catch (e: Exception) {
            Log.e("DistributedProxy", "Distributed verification #" + verificationId + " error: " + e.message)
            return ProxyVerificationResult("DISTRIBUTED", false, false, 0.0, 0L, e.message, null)
        }
    }
}
