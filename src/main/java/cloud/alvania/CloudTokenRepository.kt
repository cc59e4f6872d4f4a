package cloud.alvania

import app.common2.PrefsStore
import storage.StorageInitializer

/**
 * Client of the app's cloud-token server, which brokers the drive sign-ins. That server can't be
 * reached here, so this is a stand-in: no drive token is ever issued. What stays local is real: a
 * pending Aliyun Drive sign-in is kept in the preference store (prepareOAuthCoroutine writes it)
 * and is cleared when the sign-in ends.
 */
object CloudTokenRepository {
    /** The keys prepareOAuthCoroutine writes for a pending Aliyun Drive sign-in. */
    private val PENDING_AUTH_KEYS = listOf(
        "ALIYUN_PAN_SERVER_AUTH_PENDING",
        "ALIYUN_PAN_SERVER_AUTH_PENDING_OWNER_HASH",
        "ALIYUN_PAN_SERVER_AUTH_PENDING_STATE_HASH",
        "ALIYUN_PAN_SERVER_AUTH_PENDING_EXPIRES_AT",
        "ALIYUN_PAN_SERVER_AUTH_PENDING_OWNER",
    )

    /** Ends a pending Aliyun Drive sign-in: its flag, owner, state hash and expiry are removed. */
    @JvmStatic
    fun clearPendingAuth() {
        StorageInitializer.ensureInitialized()
        PENDING_AUTH_KEYS.forEach { PrefsStore.remove(it) }
    }

    /** The same clean-up, run before a new sign-in is prepared. */
    @JvmStatic
    fun clearAliyunPendingAuth() = clearPendingAuth()

    /** The Baidu Netdisk token store. */
    @JvmField
    val SECOND_INSTANCE = BaiduTokenStore()

    class BaiduTokenStore {
        /** No Baidu Netdisk account is signed in here, so there is no stored token. */
        fun getCurrentBaiduToken(): BaiduTokenInfo? = null

        /** Exchanging an authorization code needs the token server; without it no token comes back. */
        fun exchangeBaiduCode(code: String): BaiduTokenInfo? = null
    }
}
