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
    }
}
