/*
 * Decides whether the anomaly_verification feature counts as protected by asking
 * PremiumFeatureChecker with the current premium status, and then only logs the boolean; nothing
 * is returned or stored.
 */
package app.verification

import android.content.Context
import android.util.Log
import com.lp.diary.time.lock.checker.PremiumFeatureChecker
import com.lp.diary.time.lock.checker.PremiumManager

/**
 * Runs the anomaly verification feature check and logs its result
 */
class AnomalyVerifier(
    private val context: Context
) {
    fun run() {
        val hasAnomalyProtection = try {
            val premiumStatus = PremiumManager.getInstance(context).premiumStatus.value
            val result = PremiumFeatureChecker.performAdvancedFeatureCheck(
                "anomaly_verification", premiumStatus, null
            )
            // Access alone is not enough: the score must be strictly above 0.7, so a score of
            // exactly 0.7 gives false, as does any exception.
            result.hasAccess && result.validationScore > 0.7
        } catch (e: Exception) {
            false
        }
        
        Log.i("LifecycleMonitor", "Deep anomaly verification result: $hasAnomalyProtection")
    }
}
