/*
 * User profile decoded from JSON by a Moshi-generated adapter, mapping email, server user-type
 * code and expiration time.
 */
package com.lp.diff.common.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileInfo(
    @Json(name = "email")
    val email: String,
    @Json(name = "serverUserTypeCode")
    val serverUserTypeCode: String,
    @Json(name = "expirationTime")
    val expirationTime: Long
)
