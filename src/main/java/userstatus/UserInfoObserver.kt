/*
 * Turns changes to the stored account list into the current user's core info. Only the first
 * account is used: its email, its expiration time and a plan mapped from userTypeCode are posted
 * to PaySuccessFlagHolder.userInfoData. An empty list posts null. Any exception is printed and
 * logged instead of propagating to the LiveData dispatch.
 */
package userstatus

import androidx.lifecycle.Observer
import app.diary.model.AccountCredentials
import china.user.ChinaUserCoreInfo
import china.user.UserPlan
import common.CommonHelpers
import pay.PaySuccessFlagHolder

class UserInfoObserver : Observer<List<AccountCredentials>> {
    override fun onChanged(p0: List<AccountCredentials>) {
        val users = p0
        val mContent = "userInfoDao observeForever : " + users.size
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", mContent, "UserStatusManager")
        try {
            val userInfo = users.firstOrNull()

            if (userInfo != null) {
                // "1" maps to VIP and "2" to LIFETIME_VIP; "0" and any other code fall back to
                // FREE.
                val userPlan =
                    if (userInfo.userTypeCode == "0") {
                        UserPlan.FREE
                    } else if (userInfo.userTypeCode == "1") {
                        UserPlan.VIP
                    } else if (userInfo.userTypeCode == "2") {
                        UserPlan.LIFETIME_VIP
                    } else {
                        UserPlan.FREE
                    }
                // postValue delivers the value on the main thread, so quick successive changes may
                // reach observers as only the last value.
                PaySuccessFlagHolder.userInfoData.postValue(
                    ChinaUserCoreInfo(
                        userInfo.email,
                        userPlan,
                        userInfo.expirationTime,
                    ),
                )
            } else {
                PaySuccessFlagHolder.userInfoData.postValue(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val content = CommonHelpers.joinText("userInfoDao e : ", e.localizedMessage, "content")
            CommonHelpers.logJoined(Thread.currentThread().name, ":", content, " localizedMessage:null", "UserStatusManager")
        }
    }
}
