/*
 * Holds a server user's email, user type code and expiration time.
 */
package com.lp.diff.common.data

data class ServerUserBaseInfo(
    val email: String,
    val serverUserTypeCode: String,
    val expirationTime:Long,
)
