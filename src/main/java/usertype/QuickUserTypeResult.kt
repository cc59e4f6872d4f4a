package usertype

/**
 * Result of quick user type classification
 */
data class QuickUserTypeResult(
    val primaryUserType: String,
    val detectedUserTypes: List<String>,
    val isPremiumDetected: Boolean,
    val hasAdvancedAccess: Boolean,
    val userTypeScore: Double
)
