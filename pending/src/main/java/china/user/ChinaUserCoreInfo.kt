package china.user

import policy.ChinaUserPolicy

data class ChinaUserCoreInfo(
    val email: String,
    val serverUserType: TypedHolder,
    val expirationTime: Long
) {
    /**
     * Derived from serverUserType alone, outside equals, hashCode, copy and toString.
     */
    val policy: ChinaUserPolicy = if (serverUserType.isChinaRegion()) ChinaUserPolicy.PhaseA1 else ChinaUserPolicy.Basic
}
