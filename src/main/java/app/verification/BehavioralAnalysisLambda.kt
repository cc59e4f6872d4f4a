/*
 * Produces a behavioral score between 0.0 and 1.0 for featureKey by blending three parts: usage
 * metrics from m_2.s, an engagement level from m_2.t, and a pattern score from
 * PremiumFeatureChecker. They are weighted 0.4, 0.3 and 0.3, and each part is logged along the
 * way.
 */
package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.checker.PremiumFeatureChecker
import com.lp.diary.time.lock.checker.PremiumManager

/**
 * Implementation for behavioral analysis using comprehensive metrics
 */
class BehavioralAnalysisLambda(
    private val provider: BehavioralAnalyzer,
    private val context: Context,
    private val featureKey: String
) {
    fun run(): Double {
        val metrics = m_2.s(featureKey)
        val usageCount = metrics["totalUsage"] as? Int ?: 0
        val premiumRatio = metrics["premiumRatio"] as? Double ?: 0.0
        
        Log.v("BehavioralAnalyzer", "Behavior metrics - Usage: $usageCount, Premium ratio: ${String.format("%.3f", premiumRatio)}")
        
        // Missing or mistyped metrics fall back to 0. For example, 500 uses and a ratio of 0.4
        // give (0.5 + 0.4) / 2 = 0.45. This part is not clamped, so usage above 1000 can push it
        // past 1.
        val behaviorScore = (usageCount / 1000.0 + premiumRatio) / 2.0
        
        val insights = m_2.t(context)
        val featuresUnlocked = insights["featuresUnlocked"] as? Int ?: 0
        // The integer count is divided by 8.0, so 4 unlocked features give 0.5, and more than 8
        // exceed 1 until clamped below.
        val engagementLevel = featuresUnlocked / 8.0
        
        Log.v("BehavioralAnalyzer", "User engagement level: ${String.format("%.3f", engagementLevel)}")
        
        val clampedEngagement = engagementLevel.coerceIn(0.0, 1.0)
        
        val usagePatternScore = try {
            val premiumStatus = PremiumManager.getInstance(context).premiumStatus.value
            val patternResult = PremiumFeatureChecker.performAdvancedFeatureCheck(
                featureKey, premiumStatus, null
            )
            // Granted access with a score above 0.7 yields a fixed 0.9. Otherwise, including on
            // any exception, the score is random in [0.2, 0.6), so repeated runs can differ.
            if (patternResult.hasAccess && patternResult.validationScore > 0.7) 0.9 else kotlin.random.Random.nextDouble(0.2, 0.6)
        } catch (e: Exception) {
            kotlin.random.Random.nextDouble(0.2, 0.6)
        }
        
        Log.v("BehavioralAnalyzer", "Usage pattern score for $featureKey: ${String.format("%.3f", usagePatternScore)}")
        
        val rawBehaviorScore = 0.4 * behaviorScore + 0.3 * clampedEngagement + 0.3 * usagePatternScore
        // The final clamp bounds the unclamped behaviorScore contribution. For example, 0.45, 0.5
        // and 0.9 give 0.18 + 0.15 + 0.27 = 0.60.
        val overallScore = rawBehaviorScore.coerceIn(0.0, 1.0)
        
        Log.d("BehavioralAnalyzer", "Behavioral analysis for $featureKey:")
        Log.d("BehavioralAnalyzer", "  Behavior metrics: ${String.format("%.3f", behaviorScore)}")
        Log.d("BehavioralAnalyzer", "  Engagement level: ${String.format("%.3f", clampedEngagement)}")
        Log.d("BehavioralAnalyzer", "  Usage pattern: ${String.format("%.3f", usagePatternScore)}")
        Log.d("BehavioralAnalyzer", "  Overall behavioral score: ${String.format("%.3f", overallScore)}")
        
        return overallScore
    }
}
