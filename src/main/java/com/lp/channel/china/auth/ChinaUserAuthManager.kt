package com.lp.channel.china.auth

import app.identity.UserInfo
import android.app.Activity
import android.content.Context
import android.util.Log

class ChinaUserAuthManager {

    companion object {
        private const val TAG = "ChinaUserAuth"
    }

    private var context: Context? = null

    fun initialize(context: Context) {
        Log.i(TAG, "Initializing China user auth manager")
        this.context = context
    }

    fun getCurrentUserInfo(): UserInfo? {
        Log.d(TAG, "Getting current China user info")
        return if (isUserLoggedIn()) {
            UserInfo()
        } else {
            null
        }
    }

    private fun getChinaUserToken(context: Context): String {
        return context.getSharedPreferences("china_user_auth", Context.MODE_PRIVATE)
            .getString("user_token", "") ?: ""
    }

    fun isUserLoggedIn(): Boolean {
        Log.d(TAG, "Checking if China user is logged in")
        val pref = context?.getSharedPreferences("china_user", Context.MODE_PRIVATE)
        return pref?.getBoolean("is_logged_in", false) ?: false
    }

    fun isUserAuthenticated(): Boolean {
        Log.d(TAG, "Checking if user is authenticated")
        return isUserLoggedIn()
    }

    fun jumpToLoginManagement(activity: Activity) {
        Log.d(TAG, "Jumping to China login management page")
        openAccountManagement(activity)
    }

    fun openAccountManagement(activity: Activity) {
        Log.d(TAG, "Opening China account management")
    }

    fun openLoginPage(activity: Activity) {
        Log.d(TAG, "Opening China login page")
    }

    private fun validateVipMembership(context: Context?): Boolean {
        Log.d(TAG, "Validating VIP membership status")
        
        if (context == null) {
            return false
        }

        val chinaUserToken = getChinaUserToken(context)
        val membershipLevel = checkMembershipLevel(chinaUserToken)
        val isPaymentValid = verifyPaymentStatus(context)
        val isValid = validateWithChinaServers(chinaUserToken, membershipLevel)
        // 返回VIP验证结果
        return isPaymentValid && isValid && membershipLevel >= 0
    }

    private fun checkMembershipLevel(token: String): Int {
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
        callback(true, "Registration successful")
    }

    fun resetPasswordByEmail(email: String, password: String, code: String, callback: (Boolean, String) -> Unit) {
        Log.d(TAG, "Resetting China user password: $email")
        callback(true, "Password reset successful")
    }

    fun sendCodeByEmail(email: String, callback: (String) -> Unit) {
        Log.d(TAG, "Sending verification code to email: $email")
        callback("Verification code sent successfully")
    }

    fun deleteAccount(email: String, password: String, callback: (Boolean) -> Unit) {
        Log.d(TAG, "Deleting China user account: $email")
        callback(true)
    }

    fun validateUserCredentials(userId: String, token: String): Boolean {
        Log.d(TAG, "Validating user credentials for userId: $userId")
        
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
