/*
 * Starts a server-managed authorization while holding the CloudTokenRepository lock, and returns
 * null when no credentials are available. It first clears earlier pending state, then posts the
 * credentials to the prepare endpoint and checks the returned state and expiry. It stores the
 * owner id, a SHA-256 of the state, the capped expiry and a pending flag in PrefsStore, then
 * returns the state in a TextHolder.
 */
package cloud.alvania

import app.common2.PrefsStore
import app.imageutils.ImageUtils
import settings.PrefsBootstrap

internal suspend fun prepareOAuthCoroutine(): TextHolder? {
    // The lock makes clearing and rewriting the pending keys one step, so two calls of this
    // function cannot interleave their writes.
    synchronized(CloudTokenRepository) {
        CloudTokenRepository.clearAliyunPendingAuth()
        val credentials = com.google.firebase.b_2.a?.userCredentials
            ?.let(CloudTokenRepository::toAccountCredentials) ?: return null
        val body = CloudTokenRepository.postAliyunRequest(
            "/cloud/aliyun/oauth/prepare",
            mapOf("email" to credentials.driveId, "password" to credentials.fileId),
        )
        val root = CloudTokenRepository.parseAliyunResponse(body)
        CloudTokenRepository.requireOwnerMatch(credentials)
        val authUrl = root.optString("state").takeIf { it.isNotEmpty() }
            ?: error("阿里云盘授权准备失败")
        val now = System.currentTimeMillis()
        // A missing expiresAt reads as 0, so it fails the expiry check below.
        val expiresAt = root.optLong("expiresAt", 0L)
        if (expiresAt <= now) {
            error("阿里云盘授权请求已过期")
        }
        // The pending window is capped at ten minutes. For example, with now 1,000,000 and
        // expiresAt 2,000,000, the cap of 1,600,000 wins.
        val pendingExpiresAt = minOf(expiresAt, now + 10 * 60 * 1000L)
        val authUrlHash = ImageUtils.sha256Hex(authUrl) ?: error("阿里云盘授权准备失败")

        PrefsBootstrap.ensureReady()
        PrefsStore.putString("ALIYUN_PAN_SERVER_AUTH_PENDING_OWNER_HASH", credentials.uploadId)
        PrefsBootstrap.ensureReady()
        PrefsStore.putString("ALIYUN_PAN_SERVER_AUTH_PENDING_STATE_HASH", authUrlHash)
        PrefsBootstrap.ensureReady()
        PrefsStore.putLong(pendingExpiresAt, "ALIYUN_PAN_SERVER_AUTH_PENDING_EXPIRES_AT")
        PrefsBootstrap.ensureReady()
        PrefsStore.putBoolean("ALIYUN_PAN_SERVER_AUTH_PENDING", true)
        PrefsBootstrap.ensureReady()
        PrefsStore.remove("ALIYUN_PAN_SERVER_AUTH_PENDING_OWNER")
        return TextHolder(authUrl)
    }
}
