package com.lp.channel.china.auth

import accounts.AppAccount
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.impl.model.f
import app.prefs.AppPrefs
import billing.AccountManager
import china.user.ChinaUserCoreInfo
import china.user.UserPlan
import com.lp.common.core.bean.MyResult
import com.lp.diary.time.lock.R
import com.lp.diff.common.data.ProfileInfo
import com.squareup.moshi.JsonAdapter
import net.ResultCallback
import okhttp3.Call
import pay.PaySuccessFlagHolder
import java.io.IOException

/**
 * Reads the account server's answer to an email sign-in ("/user/login" with email and password,
 * ErrorReporter.validateEmailFormat). A successful result's data is the account's profile, as
 * "/user/userInfo" sends it (email, serverUserTypeCode, expirationTime): the account is signed in
 * (AccountManager, the logged-in flag, PaySuccessFlagHolder) and [callback] gets it as a
 * ChinaUserCoreInfo on the main thread. A failed request or result hands on no user and the
 * server's message.
 */
class EmailLoginCallback(
    private val email: String,
    adapter: JsonAdapter<MyResult<ProfileInfo>>,
    private val callback: (Boolean, String, ChinaUserCoreInfo?) -> Unit,
) : ResultCallback<ProfileInfo>(adapter) {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onFailure(call: Call, e: IOException) {
        Log.e("ChinaUserAuth", "login request failed: ${e.message}")
        mainHandler.post { callback(false, f.k(R.string.error_system), null) }
    }

    override fun onResult(result: MyResult<ProfileInfo>?) {
        val profile = result?.data
        mainHandler.post {
            if (result != null && result.isSuccess() && profile != null) {
                // Unknown type codes count as free, as everywhere the server's code is read.
                val plan = UserPlan.values().firstOrNull { it.code == profile.serverUserTypeCode } ?: UserPlan.FREE
                AccountManager.signedIn = AppAccount(email, AppAccount.UserInfo(plan.code, profile.expirationTime))
                AppPrefs.setLoggedIn(true)
                val user = ChinaUserCoreInfo(email, plan, profile.expirationTime)
                // The screens that watch the user (the store's buy button, the account page) get
                // it, as after a WeChat sign-in.
                PaySuccessFlagHolder.userInfoData.value = user
                callback(true, result.getLocalizedMessage() ?: "", user)
            } else {
                callback(false, result?.getLocalizedMessage() ?: f.k(R.string.error_login_failed), null)
            }
        }
    }
}
