/*
 * Answers whether the current user is a VIP and starts the product-list and purchase requests over
 * HTTP. isVip trusts a signed-in AppAccount first and falls back to the locally stored user record
 * only when there is none, demoting an expired subscription in the database as a side effect.
 * loadProducts and purchaseProduct each build a Moshi adapter for a MyResult envelope and pass it,
 * with the caller's activity and callback, into a callback object given to HttpHelper.request, so
 * parsing and follow-up happen in those callback classes.
 */
package com.lp.channel.china

import accounts.AppAccount
import android.app.Activity
import android.text.format.DateUtils
import billing.AccountManager
import purchase.PurchaseCallback
import com.lp.channel.china.pay.PayOrderCallback
import com.lp.channel.china.pay.ProductListCallback
import com.bumptech.glide.d
import com.lp.channel.china.pay.PayResultHandler as K_2
import com.lp.channel.china.pay.data.ServerProductList
import com.lp.common.core.bean.MyResult
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diff.common.base.ServerUserType
import com.lp.diff.common.data.ProductInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.lp.channel.china.pay.AsyncHelper
import com.lp.channel.china.pay.ChinaPayManager
import userdata.UserStore
import userdata.userType
import userdata.vipTime
import util.HttpHelper

class ChinaHandle : diff.IDiffHandle {

    companion object {
        fun isVip(): Boolean {
            // A signed-in account decides on its own; when one exists, the stored user record
            // below is never read or updated.
            val account = AccountManager.currentAccount<AppAccount>()
            account?.let {
                if (account is AppAccount)
                    return account.userInfo.isVip()
                else
                    return false
            }
            // With d.a null the result is false before the stored user is looked up.
            if (d.a == null)
                return false
            // No stored user also means not VIP.
            val user = UserStore.getUser() ?: return false
            if (user.userType == ServerUserType.NORMAL.code) {
                //do nothing
            } else if (user.userType == ServerUserType.PERMANENT_SUBSCRIBE.code) {
                //do nothing
            } else if (user.userType == ServerUserType.SUBSCRIBE.code) {
                //检测过期
                val vipTime = user.vipTime
                val currentTime = System.currentTimeMillis()
                // Subscriptions get one extra day: with vipTime T, a check at T plus 23 hours
                // keeps VIP, while a check at T plus 25 hours demotes the user.
                if (currentTime > vipTime + DateUtils.DAY_IN_MILLIS) {
                    user.userType = ServerUserType.NORMAL.code
                    // Saving the demotion means later calls see NORMAL without repeating the time
                    // check.
                    AppDatabase.getInstance(LockTimeApplication.instance!!).recordDao().update(user)
                }
            }
            // Only these two codes count as VIP; NORMAL or any other code gives false.
            if (user.userType == ServerUserType.PERMANENT_SUBSCRIBE.code || user.userType == ServerUserType.SUBSCRIBE.code) {
                return true
            }
            return false
        }

        fun loadProducts(activity: Activity, getter: (List<ProductInfo>) -> Unit) {
            val payManager = ChinaPayManager.instance
            val adapter: JsonAdapter<MyResult<ServerProductList>> = Moshi.Builder().build()
                .adapter(Types.newParameterizedType(MyResult::class.java, ServerProductList::class.java))
            // The getter is not called here; it is handed to ProductListCallback together with the
            // adapter that will read the response.
            val productListCallback = ProductListCallback(payManager, adapter, activity, getter)
            // The product list request sends no parameters.
            HttpHelper.request("https://www.server.example/product/allProduct", HashMap<String, String>(), productListCallback)
        }
        fun purchaseProduct(activity: Activity, info: ProductInfo, callback: PurchaseCallback?) {
            val payManager = ChinaPayManager.instance
            val purchaseType = info.purchaseType
            val resultHandler = K_2(5, callback, payManager, purchaseType)
            val account = AccountManager.currentAccount<AppAccount>()
            // Without a signed-in AppAccount, no order request is made and the callback is not
            // invoked here.
            if (account != null && account is AppAccount) {
                val identifier = info.identifier
                val payApi = payManager.payApi
                val email = account.email
                val adapter: JsonAdapter<MyResult<String>> = Moshi.Builder().build()
                    .adapter(Types.newParameterizedType(MyResult::class.java, String::class.java))
                val orderCallback = PayOrderCallback(adapter, resultHandler, payApi, activity)
                val map = HashMap<String, String>()
                // The order request carries the product identifier and the account email.
                map["subject"] = identifier
                map["email"] = email
                HttpHelper.request("https://www.server.example/alipay/topay", map, orderCallback)
            }
        }
    }
    val asyncHelper = AsyncHelper<ServerProductList?>(1, false)

}
