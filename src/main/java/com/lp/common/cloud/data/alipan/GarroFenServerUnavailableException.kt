package com.lp.common.cloud.data.alipan

/**
 * Aliyun Drive server unavailable
 */
class GarroFenServerUnavailableException(
    reason: GarroFenServerFailureReason,
    cause: Throwable? = null
) : GarroFenServiceUnavailableException(reason, cause)
