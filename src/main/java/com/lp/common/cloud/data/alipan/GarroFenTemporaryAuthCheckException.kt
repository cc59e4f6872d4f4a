package com.lp.common.cloud.data.alipan

/**
 * 阿里云盘临时授权检查异常
 */
open class GarroFenTemporaryAuthCheckException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
