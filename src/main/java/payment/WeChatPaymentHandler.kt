package payment

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import purchase.PurchaseCallback

/**
 * Starts a WeChat Pay request from the order the app's server returned, and keeps the purchase
 * callback until WXPayEntryActivity (or WXEntryActivity) receives the result.
 */
class WeChatPaymentHandler {

    /**
     * [order] is the server's JSON order (appid, partnerid, prepayid, package, noncestr,
     * timestamp, sign). When WeChat cannot be opened the callback fails at once.
     */
    fun startPay(activity: Activity, order: String, callback: PurchaseCallback) {
        val json = JSONObject(order)
        val req = PayReq().apply {
            appId = json.optString("appid")
            partnerId = json.optString("partnerid")
            prepayId = json.optString("prepayid")
            packageValue = json.optString("package", "Sign=WXPay")
            nonceStr = json.optString("noncestr")
            timeStamp = json.optString("timestamp")
            sign = json.optString("sign")
        }
        val api = WXAPIFactory.createWXAPI(activity, req.appId)
        pendingCallback = callback
        if (!api.sendReq(req)) {
            pendingCallback = null
            callback.onFailure("拉起微信支付失败")
        }
    }

    companion object {
        /** The purchase waiting for WeChat's answer; null after a process restart. */
        @JvmStatic
        @Volatile
        var pendingCallback: PurchaseCallback? = null
    }
}
