package app.verification

/** Outcome of SecurityVerificationCore's startup check: a score out of 100 and what it passed. */
data class SecurityCheckResult(
    val securityScore: Int,
    val verificationTime: Long,
    val isSecurityPassed: Boolean,
    val isPremiumValid: Boolean
) {
    val isVerified: Boolean get() = isSecurityPassed
    val isPremium: Boolean get() = isPremiumValid
    val score: Int get() = securityScore
}
