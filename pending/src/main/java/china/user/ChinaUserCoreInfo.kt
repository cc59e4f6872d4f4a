package china.user

import com.bumptech.glide.d_2

data class ChinaUserCoreInfo(
    val email: String,
    val serverUserType: TypedHolder,
    val expirationTime: Long
) {
    /**
     * Derived from serverUserType alone, outside equals, hashCode, copy and toString.
     */
    val policy: d_2 = if (serverUserType.isChinaRegion()) BackupFlow else AppIntegrityMonitor
}
