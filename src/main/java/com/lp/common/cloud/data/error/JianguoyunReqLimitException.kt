package com.lp.common.cloud.data.error

/**
 * 坚果云访问频率超限时抛出。
 */
class JianguoyunReqLimitException(
    message: String = "坚果云访问频率受限，请等待6小时后重试",
    cause: Throwable? = null,
) : Exception(message, cause) {
    /**
     * These constants are private, so no code outside this class can read them.
     */
    companion object {
        private const val JIANGUOYUN_HOST = "dav.jianguoyun.com"
        private const val TAG = "CloudDrive"

        /** True when [error] or one of its causes is the Jianguoyun request limit (HTTP 503 from its host). */
        fun isReqLimit(error: Throwable?): Boolean {
            var e = error
            while (e != null) {
                if (e is JianguoyunReqLimitException) return true
                val msg = e.message ?: ""
                if (msg.contains(JIANGUOYUN_HOST) && msg.contains("503")) return true
                e = if (e.cause === e) null else e.cause
            }
            return false
        }
    }
}
