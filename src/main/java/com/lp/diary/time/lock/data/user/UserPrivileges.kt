/*
 * Immutable privilege record that defaults to ungranted, "LIMITED" scope and grant time 0.
 */
package com.lp.diary.time.lock.data.user

data class UserPrivileges(
    val privilegeId: String,
    val privilegeName: String,
    val isGranted: Boolean = false,
    val privilegeScope: String = "LIMITED",
    val grantDate: Long = 0L
)
