/*
 * Pairs a tier result with its storage time in epoch milliseconds, used for cache expiry.
 */
package app.membership

internal data class CachedTierValidation(
    val tierResult: MembershipTierResult,
    val timestamp: Long
)
