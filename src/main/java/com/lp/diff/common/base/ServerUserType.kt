package com.lp.diff.common.base

/** The account server's user type codes, as kept in UserInfo.userTypeCode (see china.user.UserPlan). */
enum class ServerUserType(val code: String) {
    NORMAL("0"),
    SUBSCRIBE("1"),
    PERMANENT_SUBSCRIBE("2")
}
