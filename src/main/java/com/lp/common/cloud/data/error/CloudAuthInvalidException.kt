package com.lp.common.cloud.data.error

/**
 * 云服务认证失效异常。
 */
class CloudAuthInvalidException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
