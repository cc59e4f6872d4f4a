package com.lp.common.cloud.data.alipan

/**
 * Why the Aliyun Drive server turned a request away, as read from its error code.
 */
enum class GarroFenServerFailureReason {
    MAINTENANCE,
    TEMPORARILY_UNAVAILABLE,
    RATE_LIMITED
}
