package app.auth.login

/**
 * What the authentication check found: the tier it assigned ("HIGH" or "STANDARD") and whether
 * the user passed.
 */
data class AuthFlags(
    val tier: String,
    val isVerified: Boolean
)
