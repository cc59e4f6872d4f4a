package com.lp.common.cloud.data.alipan

/**
 * Base class for Aliyun Drive service unavailability exceptions
 * @param reason Specific failure reason
 * @param cause Original exception cause
 */
open class GarroFenServiceUnavailableException(
    val reason: GarroFenServerFailureReason,
    cause: Throwable? = null
) : GarroFenTemporaryAuthCheckException(
    message = "Aliyun Drive service unavailable: $reason",
    cause = cause
)
