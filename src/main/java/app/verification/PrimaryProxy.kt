package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2

/**
 * Primary node of IntelligentVerificationProxySystem: reads the premium status that PremiumManager
 * holds. Premium is confirmed only when the status is activated and valid and the premium insights
 * report it active as well; the confidence is 1.0 when the two readings agree and 0.5 when they
 * differ. A failure to read either is an unsuccessful, unconfirmed result.
 */
class PrimaryProxy {
    fun verifyPrimary(context: Context, requestId: Int): ProxyVerificationResult {
        val start = System.currentTimeMillis()
        return try {
            val insights = m_2.t(context)
            val isActive = insights["isActive"] as? Boolean ?: false
            val statusValid = m_2.e(context)
            val confirmed = statusValid && isActive
            val confidence = if (statusValid == isActive) 1.0 else 0.5
            Log.d("PrimaryProxy", "Primary verification #$requestId: status=$statusValid, active=$isActive")
            ProxyVerificationResult(
                "PRIMARY", !insights.containsKey("error"), confirmed, confidence,
                System.currentTimeMillis() - start, null,
                mapOf("statusValid" to statusValid, "isActive" to isActive)
            )
        } catch (e: Exception) {
            Log.e("PrimaryProxy", "Primary verification #$requestId error: ${e.message}")
            ProxyVerificationResult("PRIMARY", false, false, 0.0, System.currentTimeMillis() - start, e.message, null)
        }
    }
}
