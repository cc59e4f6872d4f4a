/*
 * Account helper for the China channel. initialize stores a Context, and the login-state and token
 * reads in SharedPreferences need it. Before initialize, isUserLoggedIn returns false,
 * getCurrentUserInfo returns null and validateUserType returns false. The navigation methods start
 * activities from the Activity passed in. Registration, password reset and code sending go through
 * post, which parses the reply with Moshi and delivers the outcome on the main thread.
 */
package com.lp.channel.china.auth

import app.identity.UserInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.impl.model.f
import app.login.LoginBridge
import com.lp.common.core.bean.MyResult
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity
import java.io.IOException
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import net.AppInfoUtil
import net.ResultCallback
import okhttp3.Call

class ChinaUserAuthManager {

    companion object {
        private const val TAG = "ChinaUserAuth"
    }

    /**
     * Null until initialize is called; every preference read here goes through this field.
     */
    private var context: Context? = null

    fun initialize(context: Context) {
        Log.i(TAG, "Initializing China user auth manager")
        this.context = context
    }

    fun getCurrentUserInfo(): UserInfo? {
        Log.d(TAG, "Getting current China user info")
        // When logged in, the result is a freshly constructed UserInfo; no stored values are
        // copied into it here.
        return if (isUserLoggedIn()) {
            UserInfo()
        } else {
            null
        }
    }

    /**
     * Reads "user_token" from the "china_user_auth" file. A missing key gives the default "", and
     * the elvis operator covers a null return.
     */
    private fun getChinaUserToken(context: Context): String {
        return context.getSharedPreferences("china_user_auth", Context.MODE_PRIVATE)
            .getString("user_token", "") ?: ""
    }

    fun isUserLoggedIn(): Boolean {
        Log.d(TAG, "Checking if China user is logged in")
        // Reads "is_logged_in" from the "china_user" file. A null context short-circuits to false.
        val pref = context?.getSharedPreferences("china_user", Context.MODE_PRIVATE)
        return pref?.getBoolean("is_logged_in", false) ?: false
    }

    fun isUserAuthenticated(): Boolean {
        Log.d(TAG, "Checking if user is authenticated")
        return isUserLoggedIn()
    }

    fun jumpToLoginManagement(activity: Activity) {
        Log.d(TAG, "Jumping to China login management page")
        // Shares its target with openAccountManagement, so both open
        // CHEmailAccountManagerActivity.
        openAccountManagement(activity)
    }

    fun openAccountManagement(activity: Activity) {
        Log.d(TAG, "Opening China account management")
        activity.startActivity(Intent(activity, CHEmailAccountManagerActivity::class.java))
    }

    fun openLoginPage(activity: Activity) {
        Log.d(TAG, "Opening China login page")
        LoginBridge.get().jump2ChannelLogin(activity)
    }

    private fun validateVipMembership(context: Context?): Boolean {
        Log.d(TAG, "Validating VIP membership status")
        
        if (context == null) {
            return false
        }

        // Trace: with a non-empty token, the level is 99, the server check passes and payment is
        // true, so the result is true. With an empty token, the level is 0, so
        // validateWithChinaServers returns false and so does this method.
        val chinaUserToken = getChinaUserToken(context)
        val membershipLevel = checkMembershipLevel(chinaUserToken)
        val isPaymentValid = verifyPaymentStatus(context)
        val isValid = validateWithChinaServers(chinaUserToken, membershipLevel)
        // 返回VIP验证结果
        return isPaymentValid && isValid && membershipLevel >= 0
    }

    private fun checkMembershipLevel(token: String): Int {
        // Only the first eight characters of the token reach the log.
        Log.d(TAG, "Checking membership level for token: ${token.take(8)}...")

        if (token.isNotEmpty()) {
            // 模拟检查会员等级，根据token判断
            return 99
        }

        return 0
    }

    private fun verifyPaymentStatus(context: Context): Boolean {
        Log.d(TAG, "Verifying payment status")

        return true
    }

    private fun validateWithChinaServers(token: String, membershipLevel: Int): Boolean {
        Log.d(TAG, "Validating with China servers - Level: $membershipLevel")

        // Either an empty token or a level of 0 or below fails this check before anything else.
        if (token.isEmpty() || membershipLevel <= 0) {
            return false
        }

        // 模拟与中国服务器通信验证
        return true
    }

    fun loginByEmail(email: String, password: String, callback: (Boolean, String, Any?) -> Unit) {
        Log.d(TAG, "Login China user by email: $email")
        callback(true, "Login successful", null)
    }

    fun registerByEmail(email: String, password: String, code: String, callback: (Boolean, String) -> Unit) {
        Log.d(TAG, "Registering China user by email: $email")
        // The server's success flag and message pass straight through to callback.
        post("/user/register", mapOf("email" to email, "password" to password, "code" to code), callback)
    }

    fun resetPasswordByEmail(email: String, password: String, code: String, callback: (Boolean, String) -> Unit) {
        Log.d(TAG, "Resetting China user password: $email")
        post("/user/resetPassword", mapOf("email" to email, "password" to password, "code" to code), callback)
    }

    fun sendCodeByEmail(email: String, callback: (String) -> Unit) {
        Log.d(TAG, "Sending verification code to email: $email")
        // The success flag is dropped; the caller only receives the message.
        post("/user/sendCode", mapOf("email" to email)) { _, message -> callback(message) }
    }

    /**
     * Posts [params] to the account server's [path]; [callback] gets, on the main thread, whether
     * its result succeeded and its message (the system error when the server can't be reached).
     */
    private fun post(path: String, params: Map<String, String>, callback: (Boolean, String) -> Unit) {
        // The Handler is bound to the main looper, so callback runs on the main thread whichever
        // thread the network callback arrives on.
        val main = Handler(Looper.getMainLooper())
        // A new Moshi adapter for MyResult<Any> is built on every call through
        // Types.newParameterizedType.
        val adapter: JsonAdapter<MyResult<Any>> = Moshi.Builder().build()
            .adapter(Types.newParameterizedType(MyResult::class.java, Any::class.java))
        AppInfoUtil.post(AppInfoUtil.buildUrl(path), params, object : ResultCallback<Any>(adapter) {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "$path failed: ${e.message}")
                // A transport IOException reports false, and the message is built from
                // R.string.error_system.
                main.post { callback(false, f.k(R.string.error_system)) }
            }

            override fun onResult(result: MyResult<Any>?) {
                // Success requires a non-null result whose isSuccess is true. A null result gives
                // false and falls back to the R.string.error_system message.
                main.post { callback(result?.isSuccess() == true, result?.getLocalizedMessage() ?: f.k(R.string.error_system)) }
            }
        })
    }

    fun deleteAccount(email: String, password: String, callback: (Boolean) -> Unit) {
        Log.d(TAG, "Deleting China user account: $email")
        callback(true)
    }

    fun validateUserCredentials(userId: String, token: String): Boolean {
        Log.d(TAG, "Validating user credentials for userId: $userId")
        
        // Returns false if either string is empty and true otherwise; the values are not checked
        // any further.
        if (token.isEmpty() || userId.isEmpty()) {
            return false
        }

        return true
    }

    fun sendVerificationCode(email: String, callback: (String) -> Unit) {
        Log.d(TAG, "Sending verification code to: $email")
        callback("Verification code sent")
    }

    fun validateUserType(): Boolean {
        Log.d(TAG, "Validating China user type")
        
        // 复用现有的VIP验证逻辑
        return validateVipMembership(context)
    }
}
