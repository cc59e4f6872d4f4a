package com.lp.common.cloud.data.alipan

/**
 * Aliyun Drive API service unavailable
 */
class GarroFenApiUnavailableException(
    reason: GarroFenServerFailureReason,
    cause: Throwable? = null
) : GarroFenServiceUnavailableException(reason, cause)
