package com.lp.channel.china.pay

import alipay.AlipayPaymentHandler
import android.app.Activity
import android.util.Log
import com.lp.common.core.bean.MyResult
import com.squareup.moshi.JsonAdapter
import net.ResultCallback
import okhttp3.Call
import purchase.PurchaseCallback
import java.io.IOException

/**
 * Reads the order the account server created for ChinaHandle.purchaseProduct (its data is the
 * signed order string) and starts the Alipay payment with it on the UI thread. A failed request
 * or an unsuccessful result reports onFailure.
 */
class PayOrderCallback(
    adapter: JsonAdapter<MyResult<String>>,
    private val resultHandler: PurchaseCallback,
    private val payApi: AlipayPaymentHandler,
    private val activity: Activity,
) : ResultCallback<String>(adapter) {

    override fun onFailure(call: Call, e: IOException) {
        Log.e("ChinaPayManager", "topay request failed: ${e.message}")
        activity.runOnUiThread { resultHandler.onFailure("下单失败") }
    }

    override fun onResult(result: MyResult<String>?) {
        val order = result?.data
        activity.runOnUiThread {
            if (result != null && result.isSuccess() && !order.isNullOrEmpty()) {
                payApi.startPay(activity, order, resultHandler)
            } else {
                resultHandler.onFailure(result?.message ?: "下单失败")
            }
        }
    }
}
