package app.verification

/**
 * The outcome of SessionAnalysisLambda: the session type (PREMIUM_POWER_USER, PREMIUM_USER,
 * ACTIVE_FREE_USER or STANDARD_USER), the premium indicator count (0..100) and the raw insights
 * it was computed from.
 */
data class SessionAnalysisResult(
    val sessionType: String,
    val premiumIndicators: Int,
    val insights: Map<String, Any>
)
