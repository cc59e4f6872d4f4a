/*
 * Handles a tap on a payment-method option in a bottom sheet by closing the sheet and starting an
 * order on the server for the chosen channel. The wechat value picks the route. Both branches
 * build a Moshi adapter for MyResult<String>, wrap it with the purchase callback, the activity and
 * the manager's handler for that channel, and POST the subject and email to that channel's topay
 * endpoint. The wrapper object then receives the response.
 */
package com.lp.channel.china.pay

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.work.impl.model.i_2
import app.bridge2.MultiTypeHandler
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.common.core.bean.MyResult
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import net.AppInfoUtil
import purchase.PurchaseCallback

class PaymentMethodClickListener(
    private val dialog: BottomSheetDialog,
    private val manager: ChinaPurchaseManager,
    private val activity: Activity,
    private val subject : String,
    private val email: String,
    private val callback: PurchaseCallback,
    private val wechat: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val email=email
        val subject=subject
        val manager=manager
        val dialog=dialog
        val activity=activity
        val callback=callback
        // 0 selects Alipay, any other value WeChat Pay
        when (wechat) {
             0 ->{
                 // The sheet is dismissed before the request is sent, so it closes even if the
                 // server never answers.
                 dialog.dismiss()
                 Log.i("ChinaPurchaseManager", Thread.currentThread().name + ":用户选择支付宝支付")

                 val type = Types.newParameterizedType(MyResult::class.java, String::class.java)
                 val jsonAdapter = Moshi.Builder().build().adapter<MyResult<String>>(type)
                 // The Alipay wrapper takes the adapter first, then the callback, and gets
                 // manager.alipayHandler to work with.
                 val call = MultiTypeHandler(
                     jsonAdapter, callback,
                     manager.alipayHandler,
                     activity, 5
                 )
                 val map = HashMap<String, String>()
                 map["subject"] = subject
                 map["email"] = email
                 AppInfoUtil.postRequest(AppInfoUtil.buildUrl("/alipay/topay"), map,call)
             }
            else ->{
                dialog.dismiss()
                Log.i("ChinaPurchaseManager", Thread.currentThread().name + ":用户选择微信支付")
                val type = Types.newParameterizedType(MyResult::class.java, String::class.java)
                val jsonAdapter = Moshi.Builder().build().adapter<MyResult<String>>(type)
                // Unlike the Alipay branch, this passes the callback before the adapter and uses
                // manager.wechatHandler, together with the same activity.
                val call = i_2(callback, jsonAdapter, manager.wechatHandler, activity, 6)
                val map = HashMap<String, String>()
                map["subject"] = subject
                map["email"] = email
                AppInfoUtil.postRequest(AppInfoUtil.buildUrl("/wechat/topay"), map,call)
            }
        }
    }
}
