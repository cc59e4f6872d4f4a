/*
 * Declares the exception raised when a Baidu Pan token is no longer valid.
 */
package com.lp.channel.china.cloud

class BaiduPanGateway {

    /** Token 无效时抛出的异常 */
    class TokenInvalidException(message: String) : Exception(message)
}
