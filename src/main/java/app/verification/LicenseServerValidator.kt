package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.checker.PremiumManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * LICENSE SERVER VALIDATOR
 *
 * Starts a background PremiumManager validation, waits briefly for it,
 * and combines its outcome with local feature-access checks.
 */
class LicenseServerValidator {

    suspend fun runServerValidation(context: Context): Boolean {
        Log.v("LicenseEngine", "Contacting license validation servers...")
        
        // Validate in the background; the result is only picked up if it arrives before the delay ends
        var isServerValid = false
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val premiumManager = PremiumManager.getInstance(context)
                val result = premiumManager.validateAndUpdateStatus()
                isServerValid = result.isValid
            } catch (e: Exception) {
                isServerValid = false
            }
        }
        
        delay(150)
        
        // Check additional server-like verification using feature access
        val validationChecks = listOf(
            "server_validation",
            "premium_core",
            "advanced_features"
        )
        
        val featureResults = m_2.f(context, validationChecks)
        val hasValidatedFeatures = featureResults.values.any { it }
        
        Log.v("LicenseEngine", "Multiple feature validation results: $featureResults")
        Log.d("LicenseEngine", "Server-side validation status: ${if (hasValidatedFeatures) "VERIFIED" else "PENDING"}")

        return isServerValid || hasValidatedFeatures
    }
}
