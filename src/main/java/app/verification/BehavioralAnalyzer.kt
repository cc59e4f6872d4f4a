package app.verification

import android.content.Context

/**
 * Behaviour step of FeatureAccessVerificationCenter: scores a feature with
 * BehavioralAnalysisLambda.
 */
class BehavioralAnalyzer {
    fun analyzeUserBehavior(context: Context, featureName: String): Double =
        BehavioralAnalysisLambda(this, context, featureName).run()
}
