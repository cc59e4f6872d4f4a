/*
 * Bundles a user's email, plan and expiry time, and picks a policy from the plan.
 */
package china.user

import policy.ChinaUserPolicy

data class ChinaUserCoreInfo(
    val email: String,
    val serverUserType: UserPlan,
    val expirationTime: Long
) {
    val policy: ChinaUserPolicy = if (serverUserType.isPaying()) ChinaUserPolicy.PhaseA1 else ChinaUserPolicy.Basic
}
