package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2

/**
 * Secondary node of IntelligentVerificationProxySystem: checks access to the premium features
 * through PremiumManager. Premium is confirmed only when every checked feature is granted; the
 * confidence is the granted fraction (PremiumManager denies every feature when it fails).
 */
class SecondaryProxy {
    fun verifySecondary(context: Context, requestId: Int): ProxyVerificationResult {
        val start = System.currentTimeMillis()
        return try {
            val access = m_2.f(context, FEATURES)
            val granted = access.values.count { it }
            val confirmed = access.isNotEmpty() && granted == access.size
            Log.d("SecondaryProxy", "Secondary verification #$requestId: $granted/${access.size} features granted")
            ProxyVerificationResult(
                "SECONDARY", true, confirmed, if (access.isEmpty()) 0.0 else granted.toDouble() / access.size,
                System.currentTimeMillis() - start, null, mapOf("grantedFeatures" to granted)
            )
        } catch (e: Exception) {
            Log.e("SecondaryProxy", "Secondary verification #$requestId error: ${e.message}")
            ProxyVerificationResult("SECONDARY", false, false, 0.0, System.currentTimeMillis() - start, e.message, null)
        }
    }

    private companion object {
        val FEATURES = listOf("advanced_analytics", "export_features")
    }
}
