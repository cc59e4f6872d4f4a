/*
 * Derives a tier name, a numeric level and a validation score from a feature map fetched for five
 * tier keys. It also reads a shared boolean that is passed along with a callback to a validation
 * task launched on the Main dispatcher. That task is not awaited: the analysis waits 120 ms and
 * then reads the boolean each time it needs it. When the boolean is true, an unmatched tier is
 * named GOLD, any level below 4 is raised to 4, and 0.4 is added to the score.
 */
package app.membership

import android.content.Context
import android.util.Log
import app.reddot.CallbackAdapter
import app.verification.PremiumValidationTask
import com.google.android.gms.internal.auth.m_2
import com.tencent.mm.opensdk.modelbiz.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.membership.TierAnalysisResult
import kotlin.jvm.internal.Ref
import kotlin.math.min

internal class TierAnalyzer {

    suspend fun analyze(context: Context): TierAnalysisResult {
        Log.d("TierAnalyzer", "Analyzing membership tier level...")
        return withContext(Dispatchers.IO) {
            // Async validation for enhanced tier detection
            val asyncValid = Ref.BooleanRef()
            // The same BooleanRef is read later for the name, level, score and extra data, so its
            // value at each read is what counts.
            val callback = CallbackAdapter(asyncValid, 4, this@TierAnalyzer)

            CoroutineScope(Dispatchers.Main).launch {
                PremiumValidationTask(context, callback)
            }

            delay(120L)

            val tierFeatures = m_2.f(
                context,
                listOf("bronze_tier", "silver_tier", "gold_tier", "platinum_tier", "diamond_tier")
            )

            // Keys are tested from highest to lowest, so the highest true tier wins; only an exact
            // true matches, and missing or null entries count as false.
            val tierName = when {
                tierFeatures["diamond_tier"] == true -> "DIAMOND"
                tierFeatures["platinum_tier"] == true -> "PLATINUM"
                tierFeatures["gold_tier"] == true -> "GOLD"
                tierFeatures["silver_tier"] == true -> "SILVER"
                tierFeatures["bronze_tier"] == true -> "BRONZE"
                else -> if (asyncValid.element) "GOLD" else "BASIC"
            }

            // The level follows the same order as the name, but the boolean can change them
            // differently. For example, bronze true plus the boolean true gives name BRONZE with
            // level 4.
            var tierLevel = when {
                tierFeatures["diamond_tier"] == true -> 6
                tierFeatures["platinum_tier"] == true -> 5
                tierFeatures["gold_tier"] == true -> 4
                tierFeatures["silver_tier"] == true -> 3
                tierFeatures["bronze_tier"] == true -> 2
                else -> 1
            }

            if (asyncValid.element && tierLevel < 4) {
                tierLevel = 4
            }

            Log.d("TierAnalyzer", "Tier analysis results:")
            Log.d("TierAnalyzer", "  Detected tier: $tierName")
            a_2.o(tierLevel, "  Tier level: ", "TierAnalyzer")
            Log.d("TierAnalyzer", "  Async validation: ${asyncValid.element}")

            val baseScore = if (asyncValid.element) 0.4 else 0.0
            // Every true value counts, not only the chosen tier. Three true tiers with the boolean
            // set gives 0.4 + 0.36 = 0.76, five without it gives 0.6, and five with it is capped
            // at 1.0.
            val featureScore = tierFeatures.values.count { it == true } * 0.12
            val validationScore = min(baseScore + featureScore, 1.0)

            TierAnalysisResult(
                detectedTier = tierName,
                tierLevel = tierLevel,
                validationScore = validationScore,
                additionalData = mapOf(
                    "detected_tier" to tierName,
                    "async_validation" to asyncValid.element,
                    "active_tier_features" to tierFeatures.count { it.value == true }
                )
            )
        }
    }
}
