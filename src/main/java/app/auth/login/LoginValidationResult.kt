/*
 * Holds the combined login outcome, including the guest fallback built on error.
 */
package app.auth.login

data class LoginValidationResult(
        val authenticationPassed: Boolean,
        val isPremiumUser: Boolean,
        val hasAdvancedPermissions: Boolean,
        val userTier: String,
        val authenticationScore: Double
)
