package app.verification

import android.content.Context

/**
 * Classifies the current session from the usage metrics and premium insights; the work is done by
 * SessionAnalysisLambda (the same shape as BehavioralAnalyzer and FeatureUsageTracker).
 */
class SessionAnalyzer {
    fun analyzeSession(context: Context): SessionAnalysisResult =
        SessionAnalysisLambda(this, context).run()
}
