package app.verification

/**
 * Aggregate outcome. Timing, error and per-proxy results default to zero, null and empty.
 */
data class DistributedVerificationResult(
    val isVerified: Boolean,
    val isPremiumVerified: Boolean,
    val consensusScore: Double,
    val verificationId: Int,
    val executionTimeMs: Long = 0,
    val errorMessage: String? = null,
    val proxyResults: List<ProxyVerificationResult> = emptyList()
)
