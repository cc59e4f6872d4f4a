package app.vip

/**
 * What the VIP session check found for one identity: the tiers it grants, how sure the check is
 * (0 to 1) and the feature groups that are open.
 */
data class VipSessionVerification(
    val hasVipAccess: Boolean,
    val isStandardVip: Boolean,
    val isPremiumVip: Boolean,
    val verificationScore: Double,
    val accessLevel: List<String>,
)

/**
 * Stand-in for the VIP session check against the account server, which does not run here: every
 * identity and device token is answered as not VIP, so the VIP checks that depend on it stay in
 * force. The local signals are read by VipVerificationTask instead.
 */
class VipSessionController {
    fun verifyVipStatus(identity: String, deviceToken: String): VipSessionVerification =
        VipSessionVerification(
            hasVipAccess = false,
            isStandardVip = false,
            isPremiumVip = false,
            verificationScore = 0.0,
            accessLevel = emptyList(),
        )
}
