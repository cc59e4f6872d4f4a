/*
 * Immutable user type record that defaults to "STANDARD" type, level 1 and no permissions.
 */
package com.lp.diary.time.lock.data.user

data class UserTypeInfo(
    val userId: String,
    val userType: String = "STANDARD",
    val userLevel: Int = 1,
    val typeDescription: String = "",
    val permissions: List<String> = emptyList()
)
