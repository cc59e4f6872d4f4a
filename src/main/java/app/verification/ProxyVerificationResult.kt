package app.verification

/**
 * Outcome of one proxy's verification, as aggregated by
 * IntelligentVerificationProxySystem.aggregateVerificationResults.
 */
data class ProxyVerificationResult(
    @JvmField val proxyName: String,
    @JvmField val isSuccess: Boolean,
    @JvmField val isPremiumConfirmed: Boolean,
    @JvmField val confidenceLevel: Double,
    @JvmField val verificationTime: Long,
    @JvmField val errorMessage: String?,
    @JvmField val metadata: Map<String, Any>?
)
