/*
 * Combines two flags and a map read through m_2 into a VipVerificationResult, logging each input
 * first. Access and score are computed separately from the same inputs.
 */
package app.vip

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2

class VipVerificationTask(private val context: Context, private val controller: VipSessionController) {

    fun verify(): VipVerificationResult {
        val hasPremium = m_2.e(context)
        val hasAdvancedFeatures = m_2.d(context)
        val premiumInsights = m_2.t(context)

        // A missing or differently typed entry falls back to false or 0.
        val isAccountActive = premiumInsights["isActive"] as? Boolean ?: false
        val featuresUnlocked = premiumInsights["featuresUnlocked"] as? Int ?: 0

        Log.d("VipVerificationEngine", "VIP membership verification:")
        Log.d("VipVerificationEngine", "  Basic premium (VIP): $hasPremium")
        Log.d("VipVerificationEngine", "  Advanced features (VIP): $hasAdvancedFeatures")
        Log.d("VipVerificationEngine", "  Account active (VIP): $isAccountActive")
        Log.d("VipVerificationEngine", "  Features unlocked (VIP): $featuresUnlocked")

        // Any single signal is enough; a featuresUnlocked of 3 alone grants access.
        val vipAccess = hasPremium || hasAdvancedFeatures || isAccountActive || featuresUnlocked > 2
        val verificationScore = calculateVipScore(hasPremium, hasAdvancedFeatures, isAccountActive, featuresUnlocked)

        return VipVerificationResult(
            hasVipAccess = vipAccess,
            vipVerificationScore = verificationScore,
            vipMembershipLevel = if (vipAccess) "VERIFIED_VIP" else "NON_VIP"
        )
    }

    private fun calculateVipScore(premium: Boolean, advanced: Boolean, active: Boolean, features: Int): Double {
        var score = 0.0
        if (premium) score += 0.3
        if (advanced) score += 0.3
        if (active) score += 0.2
        // Each unlocked feature adds 0.02. For example, premium, active and 5 features give 0.3 +
        // 0.2 + 0.1 = 0.6.
        score += (features / 10.0) * 0.2 // Weight feature count
        // Caps the total at 1.0, which is reached, for instance, with all flags and 10 features.
        // Negative counts are not floored.
        return minOf(score, 1.0)
    }
}
