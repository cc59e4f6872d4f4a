/*
 * Holds one verification outcome: an access flag, a score and a level label.
 */
package app.vip

data class VipVerificationResult(
    val hasVipAccess: Boolean,
    val vipVerificationScore: Double,
    val vipMembershipLevel: String
)
