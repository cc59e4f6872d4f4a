/*
 * Exposes a shared instance through the companion object, holds one Alipay and one WeChat Pay
 * handler that the payment click listener uses, and refreshes the signed-in user's profile from
 * the server. refreshUserType takes a credential pair from currentUser, builds a Moshi adapter for
 * MyResult<ProfileInfo> and hands it, with this manager and the caller's callback, to
 * MultiTypeHandler, which receives the response of the user-info POST. If currentUser is null or
 * holds no email, the callback gets false at once.
 */
package com.lp.channel.china.pay

import alipay.AlipayPaymentHandler
import android.util.Log
import app.bridge2.MultiTypeHandler
import com.lp.common.core.bean.MyResult
import com.lp.diff.common.data.ProfileInfo
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import app.common2.DateTimeHelper
import net.AppInfoUtil
import purchase.RestorePurchaseCallback
import payment.WeChatPaymentHandler

class ChinaPurchaseManager {
    var currentUser: DateTimeHelper ?=null
    /** Told the server's profile after refreshUserType reads it; nobody sets one yet. */
    var baseInfoGetter: ServerProfileListener? = null
    companion object{
        @JvmField
        val instance = ChinaPurchaseManager()
    }

    val alipayHandler= AlipayPaymentHandler()
    val wechatHandler= WeChatPaymentHandler()

    fun refreshUserType(callback: RestorePurchaseCallback) {
        val email = currentUser?.getUserCredentials()
        val log = "refreshUserType email:${email?.first}"
        Log.i("ChinaPurchaseManager", Thread.currentThread().name + ":" + log)
        val type = Types.newParameterizedType(MyResult::class.java, ProfileInfo::class.java)
        val jsonAdapter = Moshi.Builder().build().adapter<MyResult<ProfileInfo>>(type)
        if (email != null) {
            val first = email.first
            if (first != null) {
                val call = MultiTypeHandler(this,jsonAdapter,callback,email,6)
                val map = HashMap<String, String>()
                map["email"]=first
                // A null password is sent as an empty string, so the map always carries both keys.
                map["password"]= email.second ?: ""
                AppInfoUtil.postRequest(AppInfoUtil.buildUrl("/user/userInfo"), map,call)
                return
            }
        }
        // No stored credentials, nothing to refresh
        callback.onRestoreResult(false)
    }
}
