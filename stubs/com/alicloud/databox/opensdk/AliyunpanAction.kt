// Stand-in for the Aliyun Drive open SDK (com.alicloud.databox.opensdk), which no registry here
// serves: the actions of the SDK's login broadcasts, in the SDK's order (receivers switch on the
// ordinal: 0 success, 1 failed, 2 cancelled, 3 logged out, 4 status reset).
package com.alicloud.databox.opensdk

enum class AliyunpanAction {
    NOTIFY_LOGIN_SUCCESS,
    NOTIFY_LOGIN_FAILED,
    NOTIFY_LOGIN_CANCEL,
    NOTIFY_LOGOUT,
    NOTIFY_RESET_STATUS,
}
