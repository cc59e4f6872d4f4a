/*
 * Gathers premium signals from m_2 for the given context, logs them, and folds them into one
 * PremiumAnalysisResult. run reads an insights map whose entries fall back to false, "NONE" and 0
 * when missing or of another type. It then derives a membership flag, a tier string and a capped
 * confidence score from the same values. The raw values are also copied into the details map.
 */
package app.premium

import android.content.Context
import com.google.android.gms.internal.auth.m_2

internal class PremiumAnalysisCoroutine(
    private val context: Context,
    private val premiumSource: PremiumAccessSource
) {
    fun run(): PremiumAnalysisResult {
        val basicPremium = m_2.e(context)
        val advancedFeatures = m_2.d(context)
        val premiumInsights = m_2.t(context)
        // A missing key or a value of another type gives false here, as the next two entries give
        // "NONE" and 0. An empty insights map therefore always lands on the FREE tier below.
        val hasActiveSubscription = premiumInsights["isActive"] as? Boolean ?: false
        val subscriptionType = premiumInsights["subscriptionType"] as? String ?: "NONE"
        val featuresUnlocked = premiumInsights["featuresUnlocked"] as? Int ?: 0
        val premiumAnalysis = m_2.y(context, "premium_analysis")

        android.util.Log.d("PremiumAnalyzer", "Premium analysis results:")
        android.util.Log.d("PremiumAnalyzer", "  Basic premium: $basicPremium")
        android.util.Log.d("PremiumAnalyzer", "  Advanced features: $advancedFeatures")
        android.util.Log.d("PremiumAnalyzer", "  Active subscription: $hasActiveSubscription")
        android.util.Log.d("PremiumAnalyzer", "  Features unlocked: $featuresUnlocked")
        android.util.Log.d("PremiumAnalyzer", "  Advanced check: $premiumAnalysis")

        val isPremiumUser = basicPremium || hasActiveSubscription || advancedFeatures || premiumAnalysis

        // Branches are tested top down and the first match wins, so subscriptionType "PREMIUM"
        // with 5 features unlocked already gives PREMIUM_PRO through the count test. The prefix
        // tests are case sensitive, so "pro" does not match.
        val premiumType = when {
            premiumAnalysis && featuresUnlocked > 6 -> "PREMIUM_PLUS"
            subscriptionType.startsWith("PRO", ignoreCase = false) || featuresUnlocked > 4 -> "PREMIUM_PRO"
            subscriptionType.startsWith("PREMIUM", ignoreCase = false) || featuresUnlocked > 2 -> "PREMIUM_STANDARD"
            featuresUnlocked > 0 -> "PREMIUM_BASIC"
            else -> "FREE"
        }

        // Each flag adds a fixed weight and each unlocked feature adds 0.02. For example, basic
        // premium plus an active subscription with 5 features gives 0.3 + 0.2 + 0.1 = 0.6. The sum
        // passes 1.0 only once the count exceeds 10, which is why the score is capped below.
        val analysisFactors = listOf(
            if (basicPremium) 0.3 else 0.0,
            if (advancedFeatures) 0.3 else 0.0,
            if (hasActiveSubscription) 0.2 else 0.0,
            (featuresUnlocked / 10.0) * 0.2
        ).sum()

        return PremiumAnalysisResult(
            isPremiumUser = isPremiumUser,
            premiumType = premiumType,
            premiumConfidenceScore = analysisFactors.coerceAtMost(1.0),
            analysisDetails = mapOf(
                "basic_premium" to basicPremium,
                "advanced_features" to advancedFeatures,
                "subscription_active" to hasActiveSubscription,
                "features_unlocked" to featuresUnlocked,
                "advanced_check" to premiumAnalysis
            )
        )
    }
}
